/*
 * Holds one lazily created manager that builds an ordered list of BaseDiscern strategies from a
 * JSON config in global storage, then checks each Location passed to discern against them in
 * order. A synchronous call returns the first non-zero strategy result. When that result has code
 * 9, the inner Scheduler starts every strategy and posts a delayed task on the work looper's
 * handler. That task reruns the chain on the latest location, hands the outcome to the listener
 * and stops the strategies again. lastLocation and listener are overwritten by each discern call
 * and read by that delayed task.
 */
package com.amap.location.sdk.discern;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.api.listener.IVALocationDiscernListener;
import com.amap.location.sdk.discern.check.EnvDiscern;
import com.amap.location.sdk.discern.check.SelfDiscern;
import com.amap.location.sdk.discern.check.SensorDiscern;
import com.amap.location.sdk.discern.check.SignatureDiscern;
import com.amap.location.sdk.discern.check.UidDiscern;
import com.amap.location.sdk.discern.extra.ExtraDiscern;
import com.amap.location.sdk.discern.runtime.ProcessDiscern;
import com.amap.location.sdk.discern.runtime.ThreadDiscern;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscernManager {
    /**
     * Order matters: runStrategies checks entries in this order and, outside test mode, returns at
     * the first non-zero result.
     */
    private List<BaseDiscern> strategies = new CopyOnWriteArrayList<>();
    private IVALocationDiscernListener listener;
    private AmapLooper looper;
    private AmapHandler handler;
    private Scheduler scheduler;
    private Location lastLocation;
    /**
     * Computed once in the constructor. It is false when the config disables the feature or yields
     * no strategy, and then every discern call returns code -1 without running anything.
     */
    private boolean cloudReady;

    /**
     * The holder class defers building the manager, and so reading the config, until the first
     * getInstance call. JVM class initialization creates it once.
     */
    public static DiscernManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        private static final DiscernManager INSTANCE = new DiscernManager();
    }

    private DiscernManager() {
        scheduler = new Scheduler();
        looper = AmapContext.getWorkLooper();
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        cloudReady = loadConfig();
    }

    private boolean loadConfig() {
        String allConfig = GlobalStorageSync.getString("VALoc", "");
        JSONObject config = null;
        try {
            config = new JSONObject(allConfig);
        } catch (JSONException e) {
            // invalid or empty config falls back to defaults
        }
        // An empty object makes every opt call below return its default. For example, the default
        // list 11,12,13,14,15,21,29,31 builds all eight strategies known to createStrategy.
        if (config == null) {
            config = new JSONObject();
        }
        // Only enable == 1 turns the feature on. Any other integer, such as 0 or 2, returns false
        // here.
        boolean enable = config.optInt("enable", 1) == 1;
        if (!enable) {
            ALLog.i("VALocationDiscern", "config error:" + enable);
            return false;
        }
        String strategyList = config.optString("stagy", "11,12,13,14,15,21,29,31");
        String[] strategyCodes = strategyList.split(",");

        // Codes must match a case exactly. For example, "11,99" or "11, 12" keeps only the
        // strategy for 11 and logs the rest. A duplicate code adds one new instance per
        // occurrence.
        strategies.clear();
        for (String type : strategyCodes) {
            BaseDiscern discern = createStrategy(type);
            if (discern != null) {
                strategies.add(discern);
            } else {
                ALLog.i("VALocationDiscern", "config error:" + type);
            }
        }
        if (strategies.size() == 0) {
            ALLog.w("VALocationDiscern", "stagy config in 0");
            return false;
        }

        String apps = config.optString("apps", "");
        // split never returns null and turns an empty string into one empty element.
        // DiscernConfig.apps is therefore replaced on every load, with [""] when apps is absent.
        String[] appsArray = apps.split(",");
        if (appsArray != null && appsArray.length > 0) {
            DiscernConfig.apps = appsArray;
        }

        // time is in seconds: Scheduler multiplies it by 1000 before posting the timeout.
        DiscernConfig.time = config.optInt("time", DiscernConfig.time);

        DiscernConfig.test = config.optBoolean("test", DiscernConfig.test);
        return true;
    }

    /**
     * Returns code -1 when the config is not ready and -2 for a null location. Otherwise it
     * returns the strategy chain's result. Code 9 also starts the Scheduler, whose later answer
     * arrives only through listener. Exceptions are logged, and the result built so far is
     * returned.
     */
    public VALocationResult discern(Location location, IVALocationDiscernListener listener) {
        VALocationResult result = new VALocationResult();
        try {
            if (!cloudReady) {
                result.code = -1;
                result.msg = "cloud error";
                return result;
            }
            if (location == null) {
                result.code = -2;
                return result;
            }
            // Stored before the chain runs, so a pending timeout evaluates the newest location and
            // reports to the newest listener.
            lastLocation = location;
            this.listener = listener;
            result = runStrategies(location);
            if (result.code == 9) {
                scheduler.start();
            }
        } catch (Exception e) {
            ALLog.e("VALocationDiscern",e);
        }
        return result;
    }

    /**
     * Outside test mode, the first strategy with a non-zero code wins. In test mode every strategy
     * runs and is logged, and the first non-zero result is kept. If nothing is non-zero, a fresh
     * VALocationResult is returned. Any Throwable becomes code 7 carrying its message and is also
     * reported through UpTunnel.
     */
    private VALocationResult runStrategies(Location location) {
        VALocationResult result = null;
        try {
            for (int i = 0; i < strategies.size(); i++) {
                BaseDiscern discern = strategies.get(i);
                if (discern != null) {
                    VALocationResult r = discern.discern(location);
                    // For example, with strategies returning codes 0, 1 and 2, normal mode returns
                    // the second result at once. Test mode still runs the third but keeps the
                    // second.
                    if (r != null && r.code != 0) {
                        if (!DiscernConfig.test) {
                            return r;
                        } else if (result == null) {
                            result = r;
                        }
                    }
                    if (DiscernConfig.test) {
                        ALLog.s("VALocationDiscern", "type:" + discern.discernType + "," + r.toJson().toString());
                    }
                }
            }
        } catch (Throwable e) {
            result = new VALocationResult();
            result.code=7;
            result.msg = e.getMessage();
            UpTunnel.reportBlockData(102143,String.valueOf(e).getBytes());
        }

        return result == null ? new VALocationResult() : result;
    }

    /**
     * Cancels the pending timeout and stops all strategies. It does nothing if the scheduler is
     * not started.
     */
    public void stopDiscern() {
        scheduler.stop();
    }

    /**
     * The first number is the result code that fillResult stamps, and the second is the
     * discernType. Any other name returns null.
     */
    private BaseDiscern createStrategy(String name) {
        switch (name) {
            case "21":
                return new SensorDiscern(looper, 2, 21);
            case "13":
                return new SelfDiscern(looper, 1, 13);
            case "14":
                return new UidDiscern(looper, 1, 14);
            case "15":
                return new EnvDiscern(looper, 1, 15);
            case "11":
                return new ProcessDiscern(looper, 1, 11);
            case "12":
                return new ThreadDiscern(looper, 1, 12);
            case "29":
                return new SignatureDiscern(looper, 2, 29);
            case "31":
                return new ExtraDiscern(looper, 3, 31);
        }
        return null;
    }

    /**
     * started keeps repeated code-9 results from restarting strategies or pushing the timeout
     * back. Only stop clears it, either after the timeout delivers its result or through
     * stopDiscern.
     */
    class Scheduler {
        boolean started;
        private Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    VALocationResult result = runStrategies(lastLocation);
                    // A code 9 that persists after the wait is reported as 8. Any non-zero code is
                    // sent through UpTunnel before the listener is called, while 0 is passed on
                    // without a report.
                    if(result.code==9) {
                        result.code = 8;
                    }
                    if(result.code!=0) {
                        UpTunnel.reportEvent(102142, result.toJson().toString().getBytes());
                    }
                    listener.onResult(result);
                    // Clearing started here lets the next code-9 discern call begin a new round.
                    stop();
                }
            }
        };

        void start() {
            if (started) {
                return;
            }
            for (int i = 0; i < strategies.size(); i++) {
                BaseDiscern discern = strategies.get(i);
                if (discern != null) {
                    discern.start();
                }
            }
            // Removing the callback first keeps at most one timeout pending on the handler.
            handler.removeCallbacks(timeoutTask);
            // For example, DiscernConfig.time = 5 runs the task 5000 ms later.
            handler.postDelayed(timeoutTask, DiscernConfig.time * 1000);
            started = true;
        }

        void stop() {
            if (!started) {
                return;
            }
            handler.removeCallbacks(timeoutTask);
            for (int i = 0; i < strategies.size(); i++) {
                BaseDiscern discern = strategies.get(i);
                if (discern != null) {
                    discern.stop();
                }
            }
            started = false;
        }
    }
}
