package com.landaRen.support.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reaches classes by name, for code that must not link to them directly.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Object newInstance(String className) throws Exception {
        return newInstance(className, new Class<?>[0], new Object[0]);
    }

    public static Object newInstance(String className, Class<?>[] types, Object[] args) throws Exception {
        Constructor<?> constructor = getClass(className).getDeclaredConstructor(types);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    /** Calls the public method name on target (nothing when target is null); null types and args mean none. */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        if (target == null) return null;
        Method method = target.getClass().getMethod(name, types == null ? new Class<?>[0] : types);
        method.setAccessible(true);
        return method.invoke(target, args == null ? new Object[0] : args);
    }

    /** An instance of the interface interfaceName whose every call goes to handler. */
    public static Object newInstanceInterface(ClassLoader loader, String interfaceName, InvocationHandler handler) throws ClassNotFoundException {
        return Proxy.newProxyInstance(loader, new Class<?>[]{Class.forName(interfaceName, true, loader)}, handler);
    }

    public static Object getStaticFieldValue(String className, String fieldName) throws Exception {
        return getClass(className).getField(fieldName).get(null);
    }
}
