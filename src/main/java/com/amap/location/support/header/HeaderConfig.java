package com.amap.location.support.header;

import android.app.Application;
import android.os.Build;

import com.amap.location.platform.ApplicationHolder;

/**
 * Device and product identity sent with requests and used to pick product behaviour.
 */
public class HeaderConfig {

    /**
     * Stays 0 until setProductId is called.
     */
    private static volatile int productId;

    private static volatile String adCode = "";

    public static int getProductId() {
        return productId;
    }

    public static void setProductId(int id) {
        productId = id;
    }

    public static String getAdCode() {
        return adCode;
    }

    public static int getSystemVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceMode() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * The running process name, or the package name when the platform does not tell it.
     */
    public static String getProcessName() {
        // Application.getProcessName exists only from API 28. Earlier, or when it returns nothing,
        // the package name is used.
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        if (name == null || name.isEmpty()) {
            name = ApplicationHolder.getContext().getPackageName();
        }
        // Colons become underscores, so "com.example.app:push" gives "com.example.app_push".
        return name.replace(':', '_');
    }
}
