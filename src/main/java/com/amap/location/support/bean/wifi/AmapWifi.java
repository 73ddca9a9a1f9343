package com.amap.location.support.bean.wifi;

/**
 * One Wi-Fi access point. mac is the BSSID as a 48-bit number; timestamp is elapsed-realtime ms,
 * freshness the scan age in seconds, lastUpdateUtcMills wall-clock ms set by the collector.
 */
public class AmapWifi {

    public long mac;
    public int rssi;
    public String ssid;
    public int frequency;
    public long timestamp;
    public short freshness;
    public long lastUpdateUtcMills;
    /** The access point the phone is connected to. */
    public boolean connected;

    public AmapWifi(boolean connected) {
        this.connected = connected;
    }

    /**
     * "aa:bb:cc:dd:ee:ff" (':' or '-' separated) as a number; 0 for null or anything else.
     */
    public static long macToLong(String bssid) {
        if (bssid == null) {
            return 0;
        }
        // Mixed separators such as "aa:bb-cc:dd-ee:ff" are accepted as well.
        String[] parts = bssid.split("[:-]");
        if (parts.length != 6) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                // Each part needs exactly two hex digits; one-digit parts such as "a:b:c:d:e:f"
                // give 0.
                if (part.length() != 2) {
                    return 0;
                }
                // Each pair becomes the next 8 bits, so "00:00:00:00:01:0a" gives 0x010A = 266.
                value = (value << 8) | Integer.parseInt(part, 16);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }
}
