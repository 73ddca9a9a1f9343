package com.amap.location.support.log;

import android.util.Log;

/**
 * Library logger over android.util.Log. s() is the key log, kept at info level under its own tag.
 */
public class ALLog {

    private static final String TAG = "ALLog";

    public static void d(Throwable t) {
        Log.d(TAG, "", t);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void s(String tag, String msg) {
        Log.i("KeyLog", tag + ": " + msg);
    }
}
