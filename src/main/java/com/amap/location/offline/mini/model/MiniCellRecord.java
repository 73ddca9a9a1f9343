package com.amap.location.offline.mini.model;

/**
 * One stored cell: the position of the good network fix last seen with it (degrees * 1e6), that
 * fix's accuracy, the cell's signal weight (1..100), the Wi-Fi keys seen with it and the fix time
 * in seconds. flag is a second marker kept with the record; MiniOfflineCore always passes false.
 */
public class MiniCellRecord {
    public boolean main;
    public boolean flag;
    public long cellKey;
    /**
     * Degrees times 1e6, so 39.9 degrees is stored as 39900000; an int holds the whole ±180 degree
     * range.
     */
    public int latitude;
    public int longitude;
    public int accuracy;
    public int signal;
    public String wifiKeys;
    /**
     * Seconds, the same unit as the cutoff that MiniOfflineStore.trim compares it with.
     */
    public long time;

    public MiniCellRecord(boolean main, boolean flag, long cellKey, int latitude, int longitude,
                          int accuracy, int signal, String wifiKeys, long time) {
        this.main = main;
        this.flag = flag;
        this.cellKey = cellKey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.signal = signal;
        this.wifiKeys = wifiKeys;
        this.time = time;
    }
}
