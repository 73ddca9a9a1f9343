package com.amap.location.support.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.location.platform.ApplicationHolder;

/**
 * Persistent key-value store of the library, kept in the application's shared preferences and
 * written synchronously.
 */
public class GlobalStorageSync {

    private static final String NAME = "amap_global_storage";

    /**
     * The Context is taken from ApplicationHolder on each call, never cached here.
     */
    private static SharedPreferences prefs() {
        return ApplicationHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        // commit() blocks until the file is written; a null value removes the key, as
        // SharedPreferences does.
        prefs().edit().putString(key, value).commit();
    }
}
