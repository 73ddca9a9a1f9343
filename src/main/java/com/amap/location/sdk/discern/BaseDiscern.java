/*
 * Abstract base for one detection strategy. Subclasses implement discern to examine a Location and
 * return a VALocationResult, and doStart/doStop for any background work. start and stop guard
 * those hooks with the running flag, so repeated calls do not repeat them. fillResult stamps a
 * result with the code and discernType fixed at construction.
 */
package com.amap.location.sdk.discern;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.support.app.IModule;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.type.location.Location;

public abstract class BaseDiscern implements IModule {

    public AmapLooper looper;
    public int code;
    public int discernType;
    public boolean running;

    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stop();
            ALLog.i("VALocationDiscern","duration stop");
        }
    };

    public BaseDiscern(AmapLooper looper, int code, int discernType) {
        this.looper = looper;
        this.code = code;
        this.discernType = discernType;
    }

    @Override
    public void init() {

    }

    public abstract VALocationResult discern(Location location);

    /**
     * Copies this strategy's fixed code and discernType onto result, along with the caller's
     * confidence and msg. result must be non-null.
     */
    public void fillResult(VALocationResult result, int confidence, String msg) {
            result.code = code;
            result.discernType = discernType;
            result.confidence = confidence;
            result.msg = msg;
    }

    public abstract void doStart();

    public abstract void doStop();

    @Override
    public void release() {

    }

    @Override
    public void start() {
        try {
            // running becomes true only after doStart returns normally. If doStart throws, the
            // exception is logged and the flag stays false, so a later start calls doStart again.
            if (!running) {
                doStart();
            }

            running = true;

        } catch (Exception e) {
            ALLog.d(e);
        }

    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void stop() {
        try {
            // If doStop throws, running stays true, so isRunning still reports true and the next
            // stop retries doStop.
            if (running) {
                doStop();

            }

            running = false;


        } catch (Exception e) {
            ALLog.d(e);
        }
    }

}
