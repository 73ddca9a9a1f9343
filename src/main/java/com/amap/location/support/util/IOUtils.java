package com.amap.location.support.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * Copies all of in to out and closes both; returns the number of bytes copied.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        // Both streams are closed even when copying fails. total is a long so that copies over 2
        // GB are counted correctly.
        try (InputStream i = in; OutputStream o = out) {
            byte[] buf = new byte[8192];
            long total = 0;
            int n;
            while ((n = i.read(buf)) != -1) {
                o.write(buf, 0, n);
                total += n;
            }
            o.flush();
            return total;
        }
    }
}
