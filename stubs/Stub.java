// Stands in for Liferay Portal: a portal interface whose methods the handler answers by name, then the delegate, then the type's default.

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

public class Stub {

	public interface Handler {

		public Object call(String name, Object[] args) throws Exception;

	}

	public static <T> T of(Class<T> type, Handler handler) {
		return of(type, null, handler);
	}

	public static <T> T of(Class<T> type, Object delegate, Handler handler) {
		return type.cast(Proxy.newProxyInstance(Stub.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			Object value = handler.call(method.getName(), args);
			Class<?> returnType = method.getReturnType();

			if (value != null) {
				return value;
			}

			for (Method delegateMethod : (delegate == null) ? new Method[0] : delegate.getClass().getMethods()) {
				if (delegateMethod.getName().equals(method.getName()) && Arrays.equals(delegateMethod.getParameterTypes(), method.getParameterTypes())) {
					return delegateMethod.invoke(delegate, args);
				}
			}

			if (returnType.isPrimitive() && (returnType != void.class)) {
				return Array.get(Array.newInstance(returnType, 1), 0);
			}

			return (returnType == List.class) ? List.of() : null;
		}));
	}

}
