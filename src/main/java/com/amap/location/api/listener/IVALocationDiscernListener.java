package com.amap.location.api.listener;

import com.amap.location.api.define.VALocationResult;

/**
 * Receives the final answer of a deferred discern run.
 */
public interface IVALocationDiscernListener {
    /**
     * Gets the final result of the run, code 8 when it was still pending at timeout.
     */
    void onResult(VALocationResult result);
}
