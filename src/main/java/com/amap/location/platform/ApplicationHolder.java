/*
 * Keeps the application Context in a volatile static, so a value set on one thread is visible to
 * readers on others; it is null until set.
 */
package com.amap.location.platform;

import android.content.Context;

/**
 * Holds the application Context, set by AmapContext.init.
 */
public class ApplicationHolder {

    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ApplicationHolder.context = context;
    }
}
