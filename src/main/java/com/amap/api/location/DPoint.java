/*
 * Holds one latitude/longitude pair in degrees for calculateLineDistance.
 */
package com.amap.api.location;

/**
 * A point in degrees.
 */
public class DPoint {
    double latitude;
    double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
