/*
 * Interface for queuing runnables and what-coded messages on the thread of its AmapLooper, either
 * at once or after a delay in milliseconds, and for removing queued work by runnable, message code
 * or token.
 */
package com.amap.location.support.handler;

/**
 * Posts work and messages to one looper thread.
 */
public interface AmapHandler {
    /**
     * Typed as Object, so callers must cast it to the platform's own handler class.
     */
    Object getAndroidHandlerObject();

    AmapLooper getLooper();

    boolean hasMessages(int what);

    boolean post(Runnable runnable);

    boolean postDelayed(Runnable runnable, long millis);

    void removeCallbacks(Runnable runnable);

    void removeCallbacks(Runnable runnable, Object token);

    void removeCallbacksAndMessages(Object token);

    void removeMessages(int what);

    boolean sendEmptyMessageDelayed(int what, long delayMills);

    boolean sendMessage(int what);

    boolean sendMessage(int what, int arg1, int arg2);

    boolean sendMessage(int what, int arg1, int arg2, Object obj);

    boolean sendMessage(int what, Object obj);

    boolean sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMills);
}
