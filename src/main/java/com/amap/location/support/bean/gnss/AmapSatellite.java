/*
 * A satellite record whose fields are set once by the constructor and then only read through
 * getters; no setter changes them afterwards.
 */
package com.amap.location.support.bean.gnss;

/**
 * One satellite of a GNSS status report; systemType follows Android's constellation numbers.
 */
public class AmapSatellite {

    private int svid;
    private int systemType;
    private float cn0;
    private float elevation;
    private float azimuth;
    private boolean usedInFix;
    private boolean hasEphemeris;
    private boolean hasAlmanac;
    private float carrierFrequencyHz;

    /**
     * Arguments go straight into the fields in the order declared, with no range checks, so for
     * example a negative cn0 or an elevation above 90 is kept as given.
     */
    public AmapSatellite(int svid, int systemType, float cn0, float elevation, float azimuth,
            boolean usedInFix, boolean hasEphemeris, boolean hasAlmanac, float carrierFrequencyHz) {
        this.svid = svid;
        this.systemType = systemType;
        this.cn0 = cn0;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.usedInFix = usedInFix;
        this.hasEphemeris = hasEphemeris;
        this.hasAlmanac = hasAlmanac;
        this.carrierFrequencyHz = carrierFrequencyHz;
    }

    public int getSvid() { return svid; }
    public int getSystemType() { return systemType; }
    public float getCn0() { return cn0; }
    public float getElevation() { return elevation; }
    public float getAzimuth() { return azimuth; }
    public boolean isUsedInFix() { return usedInFix; }
    /**
     * Both flags report exactly what was passed to the constructor.
     */
    public boolean isHasEphemeris() { return hasEphemeris; }
    public boolean isHasAlmanac() { return hasAlmanac; }
    public float getCarrierFrequencyHz() { return carrierFrequencyHz; }
}
