// Stands in for Liferay Portal: a portal interface whose methods the handler answers by name; null answers the type's default.

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.List;

public class Stub {

	public interface Handler {

		public Object call(String name, Object[] args) throws Exception;

	}

	public static <T> T of(Class<T> type, Handler handler) {
		return type.cast(
			Proxy.newProxyInstance(
				Stub.class.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> {
					Object value = handler.call(method.getName(), args);
					Class<?> returnType = method.getReturnType();

					if ((value != null) || (returnType == void.class)) {
						return value;
					}

					if (returnType.isPrimitive()) {
						return Array.get(Array.newInstance(returnType, 1), 0);
					}

					return (returnType == List.class) ? List.of() : null;
				}));
	}

}
