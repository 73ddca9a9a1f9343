/*
 * A plain holder with all fields public and mutable, for one raw GNSS measurement of a satellite
 * signal: timing, pseudorange rate, accumulated delta range, carrier and signal strength.
 */
package com.amap.location.support.bean.gnss;

/**
 * One raw GNSS measurement. Absent values: Double.MAX_VALUE for automaticGainControlLevelDb,
 * carrierPhase, carrierPhaseUncertainty and snrInDb; -1 for carrierFrequencyHz; Long.MAX_VALUE for
 * carrierCycles.
 */
public class AmapGnssMeasurement {

    public int accumulatedDeltaRangeState;
    public double accumulatedDeltaRangeMeters;
    public double accumulatedDeltaRangeUncertaintyMeters;
    public double automaticGainControlLevelDb = Double.MAX_VALUE;
    public float carrierFrequencyHz = -1;
    public long carrierCycles = Long.MAX_VALUE;
    public double carrierPhase = Double.MAX_VALUE;
    public double carrierPhaseUncertainty = Double.MAX_VALUE;
    /**
     * Unlike the fields above that have absent markers, cn0DbHz and most fields below have none,
     * so an unset field reads 0 and cannot be told from a real 0.
     */
    public double cn0DbHz;
    public int constellationType;
    public int multipathIndicator;
    public double pseudorangeRateMetersPerSecond;
    public double pseudorangeRateUncertaintyMetersPerSecond;
    public long receivedSvTimeNanos;
    public long receivedSvTimeUncertaintyNanos;
    public double snrInDb = Double.MAX_VALUE;
    public int state;
    public int svid;
    public double timeOffsetNanos;
}
