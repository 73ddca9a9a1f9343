/*
 * Null-tolerant emptiness check for character sequences.
 */
package com.amap.location.support.util;

public class TextUtils {

    public static boolean isEmpty(CharSequence s) {
        // Null counts as empty.
        return s == null || s.length() == 0;
    }
}
