package com.autonavi.aps.protocol.aps.common.util;

public final class CodecUtil {
    private CodecUtil() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * Packs three small values into one flag byte: bits 0-3 hold the first (a cell type code or a
     * connected bit), bit 4 the second, bits 5-7 the third.
     */
    public static byte packFlags(byte first, byte second, byte third) {
        // Extra bits are masked off. For example, first 3, second 1 and third 2 give 0x03 | 0x10 |
        // 0x40 = 0x53.
        return (byte) ((first & 0x0F) | (second & 0x01) << 4 | (third & 0x07) << 5);
    }

    /**
     * Turns a MAC such as "aa:bb:cc:dd:ee:ff" into its 48-bit value.
     */
    public static long encodeMac(String mac) {
        // Twelve hex digits fit in a long. Any separator other than a colon makes parseLong throw
        // NumberFormatException.
        return Long.parseLong(mac.replace(":", ""), 16);
    }
}
