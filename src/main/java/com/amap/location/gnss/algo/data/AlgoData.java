package com.amap.location.gnss.algo.data;

/**
 * Data of the external algorithm for one region. networkReady is false while the region's data
 * is still being fetched; the data fields are then null.
 */
public class AlgoData {
    public final String regionKey;
    public final String baseData;
    public final String extraData;
    public final String reportInfo;
    public final boolean networkReady;

    /**
     * Only AlgoDataManager builds these, and it replaces the whole object rather than changing
     * fields, so a reader always holds one consistent snapshot.
     */
    AlgoData(String regionKey, String baseData, String extraData, String reportInfo, boolean networkReady) {
        this.regionKey = regionKey;
        this.baseData = baseData;
        this.extraData = extraData;
        this.reportInfo = reportInfo;
        this.networkReady = networkReady;
    }
}
