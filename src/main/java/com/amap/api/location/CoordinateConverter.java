package com.amap.api.location;

/**
 * Coordinate helpers of the client API.
 */
public class CoordinateConverter {

    /**
     * Straight-line (great-circle) distance between two points, in metres.
     */
    public static float calculateLineDistance(DPoint p1, DPoint p2) {
        double r = 6371008.8;
        double dLat = Math.toRadians(p2.latitude - p1.latitude);
        double dLng = Math.toRadians(p2.longitude - p1.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(p1.latitude))
                * Math.cos(Math.toRadians(p2.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * r * Math.asin(Math.min(1, Math.sqrt(a))));
    }
}
