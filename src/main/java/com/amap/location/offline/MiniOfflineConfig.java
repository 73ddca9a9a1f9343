package com.amap.location.offline;

/**
 * Settings of the offline (mini) cell cache.
 */
public class MiniOfflineConfig {

    /** A Wi-Fi scan older than this (ms) is not used as a key. */
    public static int wifiValidTime = 60 * 1000;

    /** A cell older than this (ms) is neither stored nor queried. */
    public static long cellValidTime = 60 * 1000;

    /**
     * Row caps of the neighbour-cell fallback for requested accuracies up to 1500, 2000 and 3000 m;
     * a looser accuracy may average more stored cells. 0 means no cap.
     */
    public static int assocLimit1 = 3;
    /**
     * The caps widen with looser accuracy: a 1800 m request falls in the 2000 m band and may
     * average up to 6 cells.
     */
    public static int assocLimit2 = 6;
    public static int assocLimit3 = 10;
}
