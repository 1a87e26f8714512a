package com.lanvelor.fnsdk.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** Stand-in for the FN SDK host's reflection helper. */
public class RefUtil {
    public static Object invokeStatic(Class<?> cls, String method, Class<?>[] types, Object[] args) throws Exception {
        Method m = cls.getDeclaredMethod(method, types == null ? new Class<?>[0] : types);
        m.setAccessible(true);
        return m.invoke(null, args == null ? new Object[0] : args);
    }

    /** Creates a plug-in by class name through its no-argument constructor, as the host loads them. */
    static Object newInstance(String className) throws Exception {
        Constructor<?> c = Class.forName(className).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }
}
