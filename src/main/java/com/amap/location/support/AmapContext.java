package com.amap.location.support;

import android.content.Context;
import android.os.HandlerThread;

import com.amap.location.handler.AndroidLooper;
import com.amap.location.networklocator.NetworkLocator;
import com.amap.location.platform.ApplicationHolder;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.support.common.IPlatformStatus;
import com.amap.location.support.db.IDbManager;
import com.amap.location.support.db.SqliteDbManager;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.HandlerThreadManager;
import com.amap.location.support.signal.SignalManager;

/**
 * Entry of the library's runtime: initialised once with the application Context, it hands out the
 * platform status, handlers, the work looper, databases and the signal sources.
 */
public class AmapContext {

    /**
     * Volatile so readers on any thread see the Context set by init; it is null before init.
     */
    private static volatile Context context;
    /**
     * These are created at class load, before init, so their constructors cannot rely on the
     * Context.
     */
    private static final IPlatformStatus platformStatus = new PhonePlatformStatus();
    private static final com.amap.location.nativeability.AmapNativeAbility nativeAbility =
            new com.amap.location.nativeability.AmapNativeAbility();
    private static final HandlerThreadManager handlerThreadManager = new HandlerThreadManager();
    private static final IDbManager dbManager = new SqliteDbManager();
    private static final SignalManager signalManager = new SignalManager();
    private static AndroidLooper workLooper;
    private static NetworkLocator networkLocator;

    public static synchronized void init(Context ctx) {
        // The application Context is preferred so no Activity is held. Some Contexts return null
        // here, hence the fallback.
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        // Mirrored so code reading ApplicationHolder sees the same Context.
        ApplicationHolder.setContext(context);
    }

    public static Context getContext() {
        return context;
    }

    public static IPlatformStatus getPlatformStatus() {
        return platformStatus;
    }

    public static HandlerThreadManager getHandlerThreadManager() {
        return handlerThreadManager;
    }

    /**
     * The library's work thread; a new one is started when there is none or it has quit.
     */
    public static synchronized AmapLooper getWorkLooper() {
        // A quit looper is replaced. Callers still holding the old one keep a dead looper.
        if (workLooper == null || workLooper.isQuit()) {
            HandlerThread thread = new HandlerThread("amap_work");
            thread.start();
            // getLooper blocks until the new thread has prepared its looper.
            workLooper = new AndroidLooper(thread.getLooper());
        }
        return workLooper;
    }

    public static IDbManager getDbManager() {
        return dbManager;
    }

    /**
     * The native iod/HMM/RTK library.
     */
    public static com.amap.location.nativeability.AmapNativeAbility getNativeAbility() {
        return nativeAbility;
    }

    public static SignalManager getSignalManager() {
        return signalManager;
    }

    /**
     * The network (Wi-Fi and cell) locator, made on first use.
     */
    public static synchronized NetworkLocator getNetworkLocator() {
        // Created lazily under the class lock, so only one instance is ever made.
        if (networkLocator == null) {
            networkLocator = new NetworkLocator();
        }
        return networkLocator;
    }
}
