/*
 * Adapts Android's Handler to the AmapHandler interface. Posted runnables and sent messages go
 * through one android.os.Handler, and delivered messages are unpacked into the listener's
 * handleMessage(what, arg1, arg2, obj) on that Handler's looper thread. Every post, send and
 * remove method first checks the stored AmapLooper and does nothing when it is null or has quit.
 * hasMessages and the two getters skip that check.
 */
package com.amap.location.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;

public class MessageHandler implements AmapHandler {

    /**
     * The looper whose isQuit state gates posting, sending and removing. After the second
     * constructor it can differ from the looper the Handler actually runs on.
     */
    private AmapLooper looper;

    private Handler handler;

    /**
     * Runs the Handler directly on the given Android looper and wraps that same looper as the
     * AmapLooper. With a null listener, delivered messages are dropped.
     */
    public MessageHandler(Looper looper, OnHandleMessage listener) {
        this.looper = new AndroidLooper(looper);
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    listener.handleMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    /**
     * When the AmapLooper is not an AndroidLooper, or yields no Android looper, the Handler falls
     * back to the main looper. If looper itself is null, the Handler is still built on the main
     * looper, but every gated method then returns false or does nothing.
     */
    public MessageHandler(AmapLooper looper, OnHandleMessage listener) {
        this.looper = looper;
        Looper realLooper = null;
        if (looper instanceof AndroidLooper) {
            realLooper = ((AndroidLooper) looper).getAndroidLooper();
        }
        if (realLooper == null) {
            realLooper = Looper.getMainLooper();
        }
        this.handler = new Handler(realLooper) {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    listener.handleMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    @Override
    public Object getAndroidHandlerObject() {
        // Returns the underlying android.os.Handler typed as Object, so callers must cast it.
        return handler;
    }

    @Override
    public AmapLooper getLooper() {
        return looper;
    }

    @Override
    public boolean hasMessages(int what) {
        // Not gated by the quit check, so it still queries the Handler after the looper has quit.
        return handler.hasMessages(what);
    }

    @Override
    public boolean post(Runnable runnable) {
        // Returns false without touching the Handler when there is no looper or it has quit, so
        // callers can tell the runnable was not queued.
        if (looper == null || looper.isQuit()) {
            return false;
        }
        return handler.post(runnable);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long millis) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        return handler.postDelayed(runnable, millis);
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        if (looper == null || looper.isQuit()) {
            return;
        }
        handler.removeCallbacks(runnable);
    }

    @Override
    public void removeCallbacks(Runnable runnable, Object token) {
        if (looper == null || looper.isQuit()) {
            return;
        }
        handler.removeCallbacks(runnable, token);
    }

    @Override
    public void removeCallbacksAndMessages(Object token) {
        if (looper == null || looper.isQuit()) {
            return;
        }
        handler.removeCallbacksAndMessages(token);
    }

    @Override
    public void removeMessages(int what) {
        if (looper == null || looper.isQuit()) {
            return;
        }
        handler.removeMessages(what);
    }

    @Override
    public boolean sendEmptyMessageDelayed(int what, long delayMills) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        // Message.obtain takes a message from the shared pool. Only what is set here, so the
        // listener receives arg1 and arg2 as 0 and obj as null.
        Message message = Message.obtain();
        message.what = what;
        return handler.sendMessageDelayed(message, delayMills);
    }

    @Override
    public boolean sendMessage(int what) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        Message message = Message.obtain();
        message.what = what;
        return handler.sendMessage(message);
    }

    @Override
    public boolean sendMessage(int what, int arg1, int arg2) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        return handler.sendMessage(message);
    }

    @Override
    public boolean sendMessage(int what, int arg1, int arg2, Object obj) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        return handler.sendMessage(message);
    }

    @Override
    public boolean sendMessage(int what, Object obj) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        return handler.sendMessage(message);
    }

    @Override
    public boolean sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMills) {
        if (looper == null || looper.isQuit()) {
            return false;
        }
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        return handler.sendMessageDelayed(message, delayMills);
    }
}
