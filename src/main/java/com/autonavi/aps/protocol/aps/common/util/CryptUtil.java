package com.autonavi.aps.protocol.aps.common.util;

import java.security.GeneralSecurityException;

/**
 * Body encryption. No body key is present in this code base, so both directions fail; the
 * converters turn that failure into their error statuses.
 */
public final class CryptUtil {
    private CryptUtil() {
    }

    public static byte[] encrypt(byte[] data) throws GeneralSecurityException {
        // This always throws and never reads data.
        throw new GeneralSecurityException("no body key");
    }

    public static byte[] decrypt(byte[] data) throws GeneralSecurityException {
        throw new GeneralSecurityException("no body key");
    }
}
