/*
 * Compresses byte arrays with gzip in memory.
 */
package com.amap.location.support.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {

    /**
     * Gzip-compresses data; null for null input or on failure.
     */
    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Closing the stream at the end of the try writes the gzip trailer, so bos is read only
        // afterwards.
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        } catch (Exception e) {
            return null;
        }
        return bos.toByteArray();
    }
}
