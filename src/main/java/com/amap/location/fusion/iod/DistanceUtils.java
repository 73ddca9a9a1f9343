/*
 * Computes the haversine great-circle distance on a sphere of mean Earth radius.
 */
package com.amap.location.fusion.iod;

/**
 * 两点间距离（米）
 */
public class DistanceUtils {
    /**
     * Mean radius in metres; results scale linearly with it.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * Great-circle (haversine) distance in metres; longitude comes first for each point.
     */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The min keeps asin's argument at most 1 when rounding lifts sqrt(a) slightly above it
        // near antipodal points.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
