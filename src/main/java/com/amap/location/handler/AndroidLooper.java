package com.amap.location.handler;

import android.os.Looper;

import com.amap.location.support.handler.AmapLooper;

/**
 * AmapLooper over an Android Looper, usually a HandlerThread's. It counts as quit once the looper's
 * thread has ended.
 */
public class AndroidLooper implements AmapLooper {

    private final Looper looper;

    public AndroidLooper(Looper looper) {
        this.looper = looper;
    }

    public Looper getAndroidLooper() {
        return looper;
    }

    @Override
    public boolean isQuit() {
        // A null looper counts as quit; once its thread has ended, posts to it can no longer run.
        return looper == null || !looper.getThread().isAlive();
    }
}
