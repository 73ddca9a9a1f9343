package com.amap.location.gnss.algo;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * Reports state changes of the external algorithm; results 3 and 4 both end its run.
 */
public interface AlgoResultListener {
    /**
     * @param result 1 left the fixed state, 2 fixed, 3 reload data and stop, 4 stop
     */
    void onResult(int result, AmapLocation location);
}
