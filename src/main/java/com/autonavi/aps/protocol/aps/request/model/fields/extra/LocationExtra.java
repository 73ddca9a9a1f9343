package com.autonavi.aps.protocol.aps.request.model.fields.extra;

/**
 * Extra location data: speed, bearing, accuracy and satellites go into the v56 request, type,
 * version, count and data into the v57 request.
 */
public class LocationExtra {
    /**
     * One class serves both versions. count is kept apart from data and is never derived from its
     * length.
     */
    public float speed, bearing, accuracy;
    public int satellites, type, version, count;
    public byte[] data;

    public float getSpeed() { return speed; }
    public float getBearing() { return bearing; }
    public float getAccuracy() { return accuracy; }
    public int getSatellites() { return satellites; }
    public int getType() { return type; }
    public int getVersion() { return version; }
    public int getCount() { return count; }
    public byte[] getData() { return data; }
}
