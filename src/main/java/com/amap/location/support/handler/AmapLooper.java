package com.amap.location.support.handler;

/**
 * A thread's message loop, independent of the platform.
 */
public interface AmapLooper {
    /**
     * Tells holders of a looper whether its loop has ended.
     */
    boolean isQuit();
}
