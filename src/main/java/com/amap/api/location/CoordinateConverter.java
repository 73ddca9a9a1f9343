package com.amap.api.location;

import com.amap.location.fusion.iod.DistanceUtils;

/**
 * Coordinate helpers of the client API.
 */
public class CoordinateConverter {

    /**
     * Straight-line (great-circle) distance between two points, in metres.
     */
    public static float calculateLineDistance(DPoint p1, DPoint p2) {
        // DistanceUtils takes longitude before latitude for each point; swapping them gives a
        // wrong distance.
        return (float) DistanceUtils.distance(p1.longitude, p1.latitude, p2.longitude, p2.latitude);
    }
}
