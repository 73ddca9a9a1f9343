/*
 * Groups two bluetooth holders that share MAC, name, signal and beacon major and minor fields
 * through a package-private base, so those five fields are declared once and outside code reaches
 * them only through the subclasses. Each subclass adds the fields its protocol version needs, and
 * none of the classes holds logic beyond getters.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.bluetooth;

/**
 * Bluetooth devices: BluetoothDevice feeds the v56 request, Device the v57 request. mac is the
 * text form, such as "aa:bb:cc:dd:ee:ff".
 */
public class Bluetooths {
    abstract static class Scanned {
        public String mac, name;
        public int rssi, major, minor;

        public String getMac() { return mac; }
        public String getName() { return name; }
        public int getRssi() { return rssi; }
        public int getMajor() { return major; }
        public int getMinor() { return minor; }
    }

    public static class BluetoothDevice extends Scanned {
        public byte type, flags;
        public String vendor;
        public long lastSeen;
        public float distance;
        public int count, extra;

        public byte getType() { return type; }
        public byte getFlags() { return flags; }
        public String getVendor() { return vendor; }
        public long getLastSeen() { return lastSeen; }
        public float getDistance() { return distance; }
        public int getCount() { return count; }
        public int getExtra() { return extra; }
    }

    /**
     * Its added fields match by name the txPower, coordType, uuid, longitude, latitude, accuracy
     * and time of V57Request.BluetoothEntry, but name and mac are strings here, while that entry
     * stores name as bytes and mac as a 64-bit integer.
     */
    public static class Device extends Scanned {
        public int txPower, coordType;
        public String uuid;
        public double longitude, latitude;
        public float accuracy;
        public long time;

        public int getTxPower() { return txPower; }
        public int getCoordType() { return coordType; }
        public String getUuid() { return uuid; }
        public double getLongitude() { return longitude; }
        public double getLatitude() { return latitude; }
        public float getAccuracy() { return accuracy; }
        public long getTime() { return time; }
    }
}
