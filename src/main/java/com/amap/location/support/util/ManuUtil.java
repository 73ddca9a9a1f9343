/*
 * Detects Huawei devices from the build constants.
 */
package com.amap.location.support.util;

import android.os.Build;

/**
 * Facts about the device maker.
 */
public class ManuUtil {

    public static boolean isHuawei() {
        // A case-insensitive match on either manufacturer or brand is enough.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND);
    }
}
