package com.amap.location.support.bean.location;

import com.amap.location.type.location.Location;

/**
 * A location fix of the library: position, motion, source ("gps", "network", "indoor") and the
 * iod (indoor/outdoor) result attached to it.
 */
public class AmapLocation extends Location {

    /**
     * Unset coordinates read as (0, 0), which isCorrect rejects.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    private float speed;
    private float bearing;
    private float accuracy;
    private String provider;
    private int subType;
    private long locationUtcTime;
    /**
     * -1 until an iod result is attached.
     */
    private int iod = -1;
    private int iodConfidence = -1;

    public AmapLocation() {
    }

    /**
     * The no-argument constructor leaves provider null.
     */
    public AmapLocation(String provider) {
        this.provider = provider;
    }

    /**
     * True for a non-null location with a usable position, see isCorrect.
     */
    public static boolean isLocationCorrect(AmapLocation location) {
        return location != null && location.isCorrect();
    }

    /**
     * A position is usable when latitude and longitude are finite, within their ranges, not both
     * 0 (the unset value), and the accuracy is not negative.
     */
    public boolean isCorrect() {
        // (0, 0) is rejected as unset even though it is a real point, while (0, 10) passes; a NaN
        // accuracy fails accuracy >= 0.
        return !Double.isNaN(latitude) && !Double.isNaN(longitude)
                && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180
                && !(latitude == 0 && longitude == 0) && accuracy >= 0;
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getAltitude() { return altitude; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public float getBearing() { return bearing; }
    /**
     * The default accuracy of 0 passes isCorrect; only a negative or NaN accuracy fails.
     */
    public float getAccuracy() { return accuracy; }
    public void setAccuracy(float accuracy) { this.accuracy = accuracy; }
    public String getProvider() { return provider; }
    public int getSubType() { return subType; }
    public void setSubType(int subType) { this.subType = subType; }
    public long getLocationUtcTime() { return locationUtcTime; }
    public void setLocationUtcTime(long locationUtcTime) { this.locationUtcTime = locationUtcTime; }
    public int getIod() { return iod; }
    public void setIod(int iod) { this.iod = iod; }
    public int getIodConfidence() { return iodConfidence; }
    public void setIodConfidence(int iodConfidence) { this.iodConfidence = iodConfidence; }
}
