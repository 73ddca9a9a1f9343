/*
 * Stands for the location server's reply encoder: writes the protobuf-style location reply that
 * ApsLocationReply reads (varint keys and ints, 8-byte little-endian doubles, length-prefixed
 * strings and nested messages).
 */
package locserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class ReplyWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public ReplyWriter varint(int key, long value) {
        raw(key);
        raw(value);
        return this;
    }

    /** Doubles are read as 8 fixed bytes whatever the key's wire type. */
    public ReplyWriter fixedDouble(int key, double value) {
        raw(key);
        long bits = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++) {
            out.write((int) (bits >>> (8 * i)) & 0xFF);
        }
        return this;
    }

    public ReplyWriter string(int key, String value) {
        return value == null ? this : bytes(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public ReplyWriter message(int key, ReplyWriter nested) {
        return bytes(key, nested.toByteArray());
    }

    private ReplyWriter bytes(int key, byte[] b) {
        raw(key);
        raw(b.length);
        out.write(b, 0, b.length);
        return this;
    }

    private void raw(long v) {
        while ((v & ~0x7FL) != 0) {
            out.write((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write((int) v);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
