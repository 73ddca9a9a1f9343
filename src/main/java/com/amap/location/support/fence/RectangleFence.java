package com.amap.location.support.fence;

/**
 * 经纬度矩形围栏
 */
public class RectangleFence {
    private final double latTop;
    private final double latBottom;
    private final double lngLeft;
    private final double lngRight;

    public RectangleFence(double latTop, double latBottom, double lngLeft, double lngRight) {
        this.latTop = latTop;
        this.latBottom = latBottom;
        this.lngLeft = lngLeft;
        this.lngRight = lngRight;
    }

    /**
     * Inside when lat lies between top and bottom and lng between left and right, edges included;
     * the order within each pair does not matter.
     */
    public boolean isIn(double lat, double lng) {
        return lat >= Math.min(latTop, latBottom) && lat <= Math.max(latTop, latBottom)
                && lng >= Math.min(lngLeft, lngRight) && lng <= Math.max(lngLeft, lngRight);
    }
}
