package com.amap.location.support.bean.gnss;

/**
 * GNSS receiver clock. Absent values: Double.MAX_VALUE for biasNanos and driftNanosPerSecond,
 * Long.MAX_VALUE for fullBiasNanos and elapsedRealtimeNanos, -1 for the others that may be
 * absent.
 */
public class AmapGnssClock {

    public double biasNanos = Double.MAX_VALUE;
    public double biasUncertaintyNanos = -1;
    public double driftNanosPerSecond = Double.MAX_VALUE;
    public double driftUncertaintyNanosPerSecond = -1;
    public long fullBiasNanos = Long.MAX_VALUE;
    public int hardwareClockDiscontinuityCount;
    public int leapSecond = -1;
    /**
     * timeNanos has no absent marker and is always taken as present.
     */
    public long timeNanos;
    public double timeUncertaintyNanos = -1;
    public long elapsedRealtimeNanos = Long.MAX_VALUE;
    public double elapsedRealtimeUncertaintyNanos = -1;

    /**
     * Only Long.MAX_VALUE means absent; any other value, 0 included, counts as present.
     */
    public boolean hasElapsedRealtimeNanos() {
        return elapsedRealtimeNanos != Long.MAX_VALUE;
    }

    /**
     * Only -1 means absent; 0 counts as present.
     */
    public boolean hasElapsedRealtimeUncertaintyNanos() {
        return elapsedRealtimeUncertaintyNanos != -1;
    }
}
