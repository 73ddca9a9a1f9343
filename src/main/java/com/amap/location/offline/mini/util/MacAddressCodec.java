package com.amap.location.offline.mini.util;

/**
 * Turns Wi-Fi MACs and cell keys into the long keys of the offline store; -1 marks what cannot be
 * encoded.
 */
public class MacAddressCodec {

    /** A MAC as a 48-bit value maps to itself; 0 and values beyond 48 bits give -1. */
    public static long encode(long mac) {
        // 0xFFFFFFFFFFFF is the largest 48-bit value; a result of -1 can never be a valid key.
        if (mac <= 0 || mac > 0xFFFFFFFFFFFFL) {
            return -1;
        }
        return mac;
    }

    /** A cell key text maps to a non-negative 63-bit FNV-1a hash; null or empty gives -1. */
    public static long encode(String key) {
        if (key == null || key.length() == 0) {
            return -1;
        }
        // This is the 64-bit FNV-1a offset basis, and 0x100000001b3 is its prime. Multiplication
        // wraps modulo 2^64 through long overflow.
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < key.length(); i++) {
            h ^= key.charAt(i);
            h *= 0x100000001b3L;
        }
        // Clearing the sign bit keeps the hash non-negative, so it never equals -1.
        return h & Long.MAX_VALUE;
    }
}
