/*
 * Takes a snapshot of every live thread and its stack and checks the thread name, then each
 * frame's class name, against DiscernConfig.apps. It stops at the first match with score 100. No
 * match returns the empty result, and thrown errors are reported through UpTunnel.
 */
package com.amap.location.sdk.discern.runtime;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.BaseDiscern;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.util.Map;

/**
 * Fires when a thread of this process, by its name or by a class on its stack, belongs to a host
 * app of DiscernConfig.apps.
 */
public class ThreadDiscern extends BaseDiscern {
    public ThreadDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        try {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                String app = DiscernConfig.matchApp(e.getKey().getName());
                StackTraceElement[] frames = e.getValue();
                // Frames are scanned only while nothing has matched; an empty or null stack leaves
                // the thread-name result as it is.
                for (int i = 0; app == null && frames != null && i < frames.length; i++) {
                    app = DiscernConfig.matchApp(frames[i].getClassName());
                }
                if (app != null) {
                    // The message names the thread and the matched app entry, not the class that
                    // matched.
                    fillResult(result, 100, "thread:" + e.getKey().getName() + "," + app);
                    return result;
                }
            }
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143, ("ThreadDiscern:" + e.getMessage()).getBytes());
        }
        return result;
    }

    @Override
    public void doStart() {

    }

    @Override
    public void doStop() {

    }
}
