package com.amap.location.handler;

import android.os.Looper;

import com.amap.location.support.handler.AmapLooper;

/**
 * AmapLooper over an Android Looper, usually a HandlerThread's. It counts as quit once quit() was
 * called or the looper's thread has ended.
 */
public class AndroidLooper implements AmapLooper {

    private final Looper looper;

    private volatile boolean quit;

    public AndroidLooper(Looper looper) {
        this.looper = looper;
    }

    public Looper getAndroidLooper() {
        return looper;
    }

    /**
     * Stops the looper after the messages already due; later sends through a MessageHandler return
     * false.
     */
    public void quit() {
        quit = true;
        if (looper != null && looper != Looper.getMainLooper()) {
            looper.quitSafely();
        }
    }

    @Override
    public boolean isQuit() {
        return quit || looper == null || !looper.getThread().isAlive();
    }
}
