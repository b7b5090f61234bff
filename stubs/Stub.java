// Stands in for Liferay Portal: an interface whose methods the handler answers by name, else the delegate, else the type's default.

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

			for (Method delegateMethod : (delegate == null) ? new Method[0] : delegate.getClass().getMethods()) {
				if ((value == null) && delegateMethod.getName().equals(method.getName()) && Arrays.equals(delegateMethod.getParameterTypes(), method.getParameterTypes())) {
					value = delegateMethod.invoke(delegate, args);
				}
			}

			Class<?> returnType = method.getReturnType();

			if ((value != null) || !returnType.isPrimitive()) {
				return ((value == null) && (returnType == List.class)) ? List.of() : value;
			}

			return (returnType == void.class) ? null : Array.get(Array.newInstance(returnType, 1), 0);
		}));
	}

}
