package com.amap.location.support.nl;

import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * One requester of network fixes. flag names the requesting module (nothing reads it); interval is
 * in ms; onlay online false means cache only, no server request.
 */
public abstract class NetworkLocationListener {

    /**
     * volatile, so a value set on one thread is seen by readers on others. The fields start as 0
     * and false until set.
     */
    private volatile int interval;
    private volatile boolean onlayOnline;

    /**
     * flag is not stored.
     */
    public NetworkLocationListener(int flag) {
    }

    public abstract void onLocationChanged(AmapLocationNetwork location, AmapFps fps);

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean isOnlayOnline() {
        return onlayOnline;
    }

    public void setOnlayOnline(boolean onlayOnline) {
        this.onlayOnline = onlayOnline;
    }
}
