package com.amap.location.support.bean.cell;

/**
 * A cell tower seen by the phone. signalStrength is in dBm, Integer.MAX_VALUE when unknown.
 * lastUpdateSystemMills and timeStamp are elapsed-realtime ms; lastUpdateUtcMills is wall-clock ms
 * set by whoever collects the cell.
 */
public abstract class AmapCell {

    public String mcc;
    public String mnc;
    public int signalStrength = Integer.MAX_VALUE;
    public int asuLevel;
    public long lastUpdateSystemMills;
    public long timeStamp;
    public long lastUpdateUtcMills;
    /** The serving (registered) cell. */
    public boolean main;

    protected AmapCell(boolean main) {
        this.main = main;
    }

    /** Whether the identity fields hold a real cell. */
    public abstract boolean valid();

    /** Stable identity of the cell: mcc_mnc followed by its area and cell ids. */
    public abstract String getKey();

    /**
     * Rejects 0, negatives and the unknown markers Integer.MAX_VALUE and Long.MAX_VALUE; it takes
     * a long so int and long ids share it.
     */
    static boolean known(long v) {
        return v > 0 && v != Integer.MAX_VALUE && v != Long.MAX_VALUE;
    }
}
