package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.gnss.AmapSatellite;

import java.util.List;

/**
 * GNSS engine state and satellite reports; cn0Mean is the mean C/N0 of the satellites reported.
 */
public interface AmapSatelliteStatusListener {
    void onStarted();

    void onStopped();

    /**
     * ttffMillis is the time to first fix in milliseconds.
     */
    void onFirstFix(int ttffMillis);

    void onSatelliteChanged(int svCount, float cn0Mean, List<AmapSatellite> satellites);
}
