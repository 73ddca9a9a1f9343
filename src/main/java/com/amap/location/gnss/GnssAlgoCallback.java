package com.amap.location.gnss;

import com.amap.location.gnss.algo.GnssAlgorithm;
import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * Owner-side hooks of GnssLocationProcessor: the algorithm instance at start, a stop notice, and
 * the network fixes it asked for.
 */
public interface GnssAlgoCallback {
    void onNetworkLocation(AmapLocationNetwork location);

    /**
     * The algorithm instance handed over at start; the same type identifies it in onAlgorithmStop.
     */
    void onAlgorithmStart(int type, GnssAlgorithm algorithm);

    void onAlgorithmStop(int type);
}
