package com.amap.location.gnss.algo.data;

import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外部算法可用性: the algorithm may run for a region and device unless the cloud setting
 * "gnss_algo" lists the region key or the axis ("regionKey.brand.model") in its "block" array.
 * The setting is read again whenever the axis changes.
 */
public class AlgoReporter {
    private String axis;
    private boolean available = true;

    public AlgoReporter(AmapHandler handler) {
    }

    public void update(String regionKey, String axis) {
        if (axis.equals(this.axis)) {
            return;
        }
        this.axis = axis;
        JSONArray block = AmapCloudManager.getInstance().getCloud("gnss_algo", new JSONObject()).optJSONArray("block");
        boolean ok = true;
        for (int i = 0; block != null && i < block.length(); i++) {
            String item = block.optString(i);
            if (item.equals(regionKey) || item.equals(axis)) {
                ok = false;
            }
        }
        available = ok;
    }

    public boolean isAvailable() {
        return available;
    }
}
