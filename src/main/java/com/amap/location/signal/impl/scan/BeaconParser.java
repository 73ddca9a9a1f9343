/*
 * Parses iBeacon-style advertisements from Bluetooth LE scan records and turns RSSI into a rough
 * distance. extractIBeaconData returns a 23-byte manufacturer payload, and toUuidString, getMajor,
 * getMinor and getTxPower read fixed offsets of that same payload, so they expect its output.
 */
package com.amap.location.signal.impl.scan;

import android.bluetooth.le.ScanRecord;
import android.util.SparseArray;

public class BeaconParser {

    /**
     * Upper-case digits indexed by a nibble value from 0 to 15.
     */
    private static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

    /**
     * Returns -1.0 when either input is 0. Example: rssi -50 and txPower -59 give a ratio of about
     * 0.847, which is below 1, so the result is 0.847^10, about 0.19. Equal values give a ratio of
     * 1 and take the second formula, giving 0.89976 + 0.111 = 1.01076.
     */
    public static double estimateDistance(int txPower, int rssi) {
        if (rssi == 0 || txPower == 0) {
            return -1.0D;
        } else {
            double ratio = (double) rssi / txPower;
            if (ratio < 1.0D)
                return Math.pow(ratio, 10D);
            else
                return (0.89976D * Math.pow(ratio, 7.7095D) + 0.111D);
        }
    }


    public static int readUint16(byte high, byte low) {
        // Masking with 0xff stops negative bytes from sign-extending, so high 0x01 and low 0xFF
        // give 256 + 255 = 511.
        return ((high & 0xff) << 8) + (low & 0xff);
    }


    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        byte[] hexChars = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift and mask pick the upper nibble even for negative bytes, so 0xAB yields 'A'
            // then 'B'.
            hexChars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            hexChars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(hexChars);
    }


    public static byte[] extractIBeaconData(ScanRecord scanRecord) {
        if (scanRecord == null) return null;

        if (scanRecord.getBytes() != null && scanRecord.getBytes().length == 30) {
            return null;
        }
        SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
        if (manufacturerData == null || manufacturerData.size() == 0) {
            return null;
        }

        int n = manufacturerData.size();
        for (int i = 0; i < n; i++) {
            int key = manufacturerData.keyAt(i);
            byte[] data = manufacturerData.get(key);
            if (key == 0x004c && data != null) {
                if (data.length == 23 && data[0] == 0x02 && data[1] == 0x15) {
                    return data;
                }
            }
        }
        return null;
    }


    public static String toUuidString(byte[] bytes) {
        byte[] proximityUuidBytes = new byte[16];
        // Payload bytes 2 to 17 hold the 16-byte UUID, and its 32 hex digits are split 8-4-4-4-12.
        System.arraycopy(bytes, 2, proximityUuidBytes, 0, 16);
        String hex = bytesToHex(proximityUuidBytes);
        StringBuilder sb = new StringBuilder();
        sb.append(hex.substring(0, 8));
        sb.append("-");
        sb.append(hex.substring(8, 12));
        sb.append("-");
        sb.append(hex.substring(12, 16));
        sb.append("-");
        sb.append(hex.substring(16, 20));
        sb.append("-");
        sb.append(hex.substring(20, 32));
        return sb.toString();
    }

    public static int getTxPower(byte[] bytes) {
        // Read as a signed byte, so 0xC5 gives -59.
        return bytes[22];
    }

    public static int getMinor(byte[] bytes) {
        return readUint16(bytes[20], bytes[21]);
    }

    public static int getMajor(byte[] bytes) {
        return readUint16(bytes[18], bytes[19]);
    }

}
