package com.amap.location.sdk.discern;

import android.content.Context;

import com.amap.location.support.AmapContext;

/**
 * Settings of the discern module, filled from the stored "VALoc" config by DiscernManager.
 */
public class DiscernConfig {
    /** Packages of host/container apps to look for. */
    public static String[] apps = new String[0];
    /** Observation window of the deferred re-check, in seconds. */
    public static int time = 5;
    /** Test mode: every strategy runs and the first hit is kept. */
    public static boolean test = false;
    /** The package to check; the app's own package. */
    public static String packageName = ((Context) AmapContext.getContext()).getPackageName();

    /** The entry of apps that name starts with (a package or its process/class names), or null. */
    public static String matchApp(String name) {
        // A null name or null apps gives null.
        if (name != null && apps != null) {
            for (String app : apps) {
                // Empty entries are skipped because every name starts with "". The first matching
                // entry wins, so list order matters.
                if (app != null && app.length() > 0 && name.startsWith(app)) {
                    return app;
                }
            }
        }
        return null;
    }
}
