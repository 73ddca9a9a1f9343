/*
 * Holds the values set in the constructor and exposes them through getters only, with no setters,
 * so an instance does not change after construction.
 */
package com.amap.location.type.location;

/**
 * Road match of a location from navigation map matching.
 */
public class LocationMatch {

    /**
     * Time of the matched location as given by the caller; the class does not check or convert it.
     */
    private long locationUtcTime;
    private int linkScore;
    private int linkType;
    private int roadClass;
    private int formWay;

    public LocationMatch(long locationUtcTime, int linkScore, int linkType, int roadClass, int formWay) {
        this.locationUtcTime = locationUtcTime;
        this.linkScore = linkScore;
        this.linkType = linkType;
        this.roadClass = roadClass;
        this.formWay = formWay;
    }

    public long getLocationUtcTime() {
        return locationUtcTime;
    }

    public int getLinkScore() {
        return linkScore;
    }

    public int getLinkType() {
        return linkType;
    }

    public int getRoadClass() {
        return roadClass;
    }

    public int getFormWay() {
        return formWay;
    }
}
