/*
 * Gets the PackageManager from the Context held by ApplicationHolder, so AmapContext.init must run
 * first or the call throws NullPointerException.
 */
package com.amap.location.signal.impl.system;

import android.content.pm.PackageManager;

import com.amap.location.platform.ApplicationHolder;

/**
 * System services of the application Context.
 */
public class SystemServiceManager {

    public static PackageManager getPackageManager() {
        return ApplicationHolder.getContext().getPackageManager();
    }
}
