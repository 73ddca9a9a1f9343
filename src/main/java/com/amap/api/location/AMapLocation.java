package com.amap.api.location;

/**
 * One result of an {@link AMapLocationClient}: a fix with its address, or an error code.
 * Error code 0 means success, 12 means the location permission is missing.
 */
public class AMapLocation {
    /**
     * Filled only by AMapLocationClient in this package; on an error result the coordinates and
     * accuracy stay 0.
     */
    int errorCode;
    String errorInfo = "success";
    double latitude;
    double longitude;
    float accuracy;
    /**
     * Address parts start empty and the client maps null to "", so these getters do not hand out
     * null.
     */
    String country = "";
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String streetNum = "";

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }
}
