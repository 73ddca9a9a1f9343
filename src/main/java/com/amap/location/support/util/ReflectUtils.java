package com.amap.location.support.util;

import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Calls the public no-argument method methodName on target and returns its int result.
     */
    public static int invokeIntMethod(Object target, String methodName) throws Exception {
        // getMethod finds only public methods, including inherited ones. A result that is not a
        // Number throws ClassCastException.
        Method method = target.getClass().getMethod(methodName);
        return ((Number) method.invoke(target)).intValue();
    }
}
