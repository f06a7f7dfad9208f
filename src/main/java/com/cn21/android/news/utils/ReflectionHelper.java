/*
 * Calls a public method by name through reflection and returns its result, or null on any failure.
 */
package com.cn21.android.news.utils;

import java.lang.reflect.Method;

public class ReflectionHelper {

	/**
	 * 反射调用方法
	 * 
	 * @param instance
	 * @param methodName
	 * @param parameters
	 * @return
	 */
	public static Object invokeMethod(Object instance, String methodName,
			Object[] parameters) {
		Method method = null;
		Object value = null;
		Class<?> cls = instance.getClass();
		Class<?>[] interfaces = null;
		if (parameters != null) {
			interfaces = new Class<?>[parameters.length];
		}

		if (interfaces != null) {
			int i = 0, j = interfaces.length;
			for (; i < j; i++) {
				// Parameter types come from each argument's runtime class, so getMethod finds only
				// methods declared with exactly those classes; null parameters mean a no-argument
				// lookup.
				interfaces[i] = parameters[i].getClass();
			}
		}

		try {
			method = cls.getMethod(methodName, interfaces);
			value = method.invoke(instance, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}
}
