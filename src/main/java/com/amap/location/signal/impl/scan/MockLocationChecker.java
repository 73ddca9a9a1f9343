/*
 * Reports whether a Location came from a mock provider by calling Location.isFromMockProvider
 * through reflection, caching the looked-up Method in a static field. A null location yields
 * false, and any reflection failure is logged and yields false.
 */
package com.amap.location.signal.impl.scan;

import android.location.Location;

import com.amap.location.support.log.ALLog;

import java.lang.reflect.Method;

public class MockLocationChecker {

    private static Method IS_MOCK_METHOD = null;

    private static long lastCheckTime = 0L;

    public static boolean isMockLocation(Location location) {
        if (location == null) {
            return false;
        }
        try {
            if (IS_MOCK_METHOD == null) {
                IS_MOCK_METHOD = Location.class.getMethod("isFromMockProvider");
            }
            if (IS_MOCK_METHOD != null) {
                return (Boolean) IS_MOCK_METHOD.invoke(location);
            }
            return false;
        } catch (Exception e) {
            ALLog.d(e);
            return false;
        }
    }
    
}
