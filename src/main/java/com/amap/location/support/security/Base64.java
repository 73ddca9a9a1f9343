package com.amap.location.support.security;

/**
 * Base64 with the flag meaning of android.util.Base64 (2 = NO_WRAP; 8 = URL_SAFE).
 */
public class Base64 {

    public static final int DEFAULT = 0;
    public static final int NO_WRAP = 2;
    public static final int URL_SAFE = 8;

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
