package com.amap.location.support.handler;

/**
 * Receives the messages of an AmapHandler on its looper thread.
 */
public interface OnHandleMessage {
    /**
     * Runs on the looper thread with the values given to sendMessage.
     */
    void handleMessage(int what, int arg1, int arg2, Object obj);
}
