package com.amap.location.support.fence;

/**
 * 经纬度矩形围栏
 */
public class RectangleFence {
    private final double latTop;
    private final double latBottom;
    private final double lngLeft;
    private final double lngRight;

    /**
     * There is no wrap across the 180° meridian. With lngLeft greater than lngRight, or latBottom
     * greater than latTop, no point is inside.
     */
    public RectangleFence(double latTop, double latBottom, double lngLeft, double lngRight) {
        this.latTop = latTop;
        this.latBottom = latBottom;
        this.lngLeft = lngLeft;
        this.lngRight = lngRight;
    }

    /**
     * Inside when lat lies between bottom and top and lng between left and right, edges included.
     */
    public boolean isIn(double lat, double lng) {
        return lat <= latTop && lat >= latBottom && lng >= lngLeft && lng <= lngRight;
    }
}
