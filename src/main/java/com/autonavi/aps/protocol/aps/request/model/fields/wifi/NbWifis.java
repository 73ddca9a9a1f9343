/*
 * A package-private base holds the MAC, SSID, signal and age once; the two public subclasses
 * differ only in carrying channel or frequency, and V57Request.WifiEntry has frequency but no
 * channel.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.wifi;

/**
 * Neighbour wifis: NeighbourWifi feeds the v56 request, Wifi the v57 request.
 */
public class NbWifis {
    abstract static class Scanned {
        public MacAddress mac;
        public String ssid;
        public int rssi, age;

        public MacAddress getMac() { return mac; }
        public String getSsid() { return ssid; }
        public int getRssi() { return rssi; }
        public int getAge() { return age; }
    }

    public static class NeighbourWifi extends Scanned {
        public int channel;

        public int getChannel() { return channel; }
    }

    public static class Wifi extends Scanned {
        public int frequency;

        public int getFrequency() { return frequency; }
    }
}
