package com.amap.location.support.handler;

import com.amap.location.handler.MessageHandler;

/**
 * Hands out handlers bound to a looper.
 */
public class HandlerThreadManager {

    /**
     * Every call builds a new handler. listener may be null when only runnables are posted, as the
     * loaders here do.
     */
    public AmapHandler createHandler(AmapLooper looper, OnHandleMessage listener) {
        return new MessageHandler(looper, listener);
    }
}
