package com.amap.location.fusion.iod;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * 位置几何计算
 */
public class LocationGeometry {
    /**
     * Metres per degree of arc on a sphere of radius 6371008.8 m, matching DistanceUtils.
     */
    private static final double METRES_PER_DEGREE = 111194.9;

    /**
     * Distance in metres of next from the segment pre→mid (the perpendicular one when next lies
     * beside the segment), on a local flat projection around pre. For an out-and-back spike
     * (next back near pre) it is about 0; a fix that runs on past mid is as far as it is from mid.
     */
    public static double lateralOffset(AmapLocation pre, AmapLocation mid, AmapLocation next) {
        // Longitudes are scaled by the cosine of pre's latitude; the flat projection holds for
        // short spans around pre.
        double cos = Math.cos(Math.toRadians(pre.getLatitude()));
        double mx = (mid.getLongitude() - pre.getLongitude()) * cos * METRES_PER_DEGREE;
        double my = (mid.getLatitude() - pre.getLatitude()) * METRES_PER_DEGREE;
        double nx = (next.getLongitude() - pre.getLongitude()) * cos * METRES_PER_DEGREE;
        double ny = (next.getLatitude() - pre.getLatitude()) * METRES_PER_DEGREE;
        double len2 = mx * mx + my * my;
        // t is next projected onto pre→mid, clamped to [0,1]; when mid equals pre the distance is
        // from pre. E.g. mid 100 m east, next 50 m east and 30 m north: t 0.5, offset 30.
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (mx * nx + my * ny) / len2));
        return Math.hypot(nx - t * mx, ny - t * my);
    }
}
