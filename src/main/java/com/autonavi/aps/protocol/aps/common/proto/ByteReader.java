package com.autonavi.aps.protocol.aps.common.proto;

import java.io.EOFException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads protobuf wire data: varints, fixed 64/32-bit values and length-delimited fields, within
 * a limit that nested messages narrow. Running past the limit throws UncheckedIOException.
 */
public class ByteReader {
    private final byte[] buf;
    private int pos;
    private int limit;

    public ByteReader(byte[] data) {
        this.buf = data;
        // limit starts at the whole array. pushLimit narrows it for each nested message.
        this.limit = data.length;
    }

    public boolean isAtEnd() {
        return pos >= limit;
    }

    /** Returns the next key, or 0 at the limit. */
    public int readTag() {
        // Field number 0 is not a valid key, so 0 can safely mark the end.
        return isAtEnd() ? 0 : readUInt32();
    }

    private byte readByte() {
        if (pos >= limit) {
            throw new UncheckedIOException(new EOFException("truncated message"));
        }
        return buf[pos++];
    }

    public long readRawVarint64() {
        long v = 0;
        // At most ten bytes are read (shifts 0 to 63). A tenth byte that still has its
        // continuation bit set is malformed.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readByte();
            v |= (long) (b & 0x7F) << shift;
            // As a signed byte, a value is non-negative exactly when its continuation bit is
            // clear. For example, AC 02 gives 0x2C | 2 << 7 = 300.
            if (b >= 0) {
                return v;
            }
        }
        throw new UncheckedIOException(new EOFException("malformed varint"));
    }

    public int readInt32() {
        // A negative int32 arrives as a ten-byte varint, and the cast keeps the low 32 bits, which
        // restores the value.
        return (int) readRawVarint64();
    }

    public int readUInt32() {
        // Values above 2^31 - 1 come back negative.
        return (int) readRawVarint64();
    }

    public long readInt64() {
        return readRawVarint64();
    }

    public boolean readBool() {
        return readRawVarint64() != 0;
    }

    private long readFixed(int n) {
        long v = 0;
        for (int i = 0; i < n; i++) {
            // Fixed-width values are little-endian: the first byte is the lowest.
            v |= (readByte() & 0xFFL) << (8 * i);
        }
        return v;
    }

    public double readDouble() {
        return Double.longBitsToDouble(readFixed(8));
    }

    public byte[] readBytes() {
        int n = readUInt32();
        // A length too large for an int comes back negative and is rejected. Comparing against
        // limit - pos keeps pos + n from overflowing.
        if (n < 0 || n > limit - pos) {
            throw new UncheckedIOException(new EOFException("truncated message"));
        }
        byte[] b = new byte[n];
        System.arraycopy(buf, pos, b, 0, n);
        pos += n;
        return b;
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    /** Skips one field by the wire type of its key; false for group or unknown wire types. */
    public boolean skipField(int tag) {
        // The low three bits of the key are the wire type. Types 3 and 4 are the group markers,
        // which cannot be skipped here.
        switch (tag & 7) {
            case 0:
                readRawVarint64();
                return true;
            case 1:
                readFixed(8);
                return true;
            case 2:
                readBytes();
                return true;
            case 5:
                readFixed(4);
                return true;
            default:
                return false;
        }
    }

    /** Limits reading to the next length bytes and returns the old limit. */
    public int pushLimit(int length) {
        int newLimit = pos + length;
        // The new limit may not go past the current one, so a nested length cannot reach outside
        // its parent.
        if (length < 0 || newLimit > limit) {
            throw new UncheckedIOException(new EOFException("truncated message"));
        }
        int old = limit;
        limit = newLimit;
        return old;
    }

    /**
     * oldLimit must be the value returned by the matching pushLimit, and it must be restored after
     * the nested message is read. Otherwise the outer read stops early or runs on too far.
     */
    public void popLimit(int oldLimit) {
        limit = oldLimit;
    }
}
