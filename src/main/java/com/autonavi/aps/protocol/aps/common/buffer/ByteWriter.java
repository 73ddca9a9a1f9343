package com.autonavi.aps.protocol.aps.common.buffer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Writes a request body: big-endian numbers, byte arrays and strings with a 32-bit length (-1 for
 * null), lists with a 32-bit count (-1 for null) and a presence byte before optional objects.
 */
public class ByteWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public ByteWriter i8(int v) {
        // write(int) keeps only the low 8 bits, so a wider value contributes its low byte.
        out.write(v);
        return this;
    }

    public ByteWriter i32(int v) {
        // The most significant byte comes first. For example, 0x01020304 is written as 01 02 03
        // 04.
        return i8(v >>> 24).i8(v >>> 16).i8(v >>> 8).i8(v);
    }

    public ByteWriter i64(long v) {
        // The high 32 bits are written first, then the low 32.
        return i32((int) (v >>> 32)).i32((int) v);
    }

    public ByteWriter f32(float v) {
        return i32(Float.floatToIntBits(v));
    }

    public ByteWriter f64(double v) {
        return i64(Double.doubleToLongBits(v));
    }

    public ByteWriter bytes(byte[] b) {
        if (b == null) {
            // -1 marks null. An empty array writes length 0, so null and empty stay distinct.
            return i32(-1);
        }
        i32(b.length);
        out.write(b, 0, b.length);
        return this;
    }

    public ByteWriter str(String s) {
        return bytes(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes an optional object: a presence byte, then the object if it is not null. */
    public <T> ByteWriter opt(T o, BiConsumer<T, ByteWriter> item) {
        // The presence byte is always 0 or 1.
        i8(o == null ? 0 : 1);
        if (o != null) {
            item.accept(o, this);
        }
        return this;
    }

    public <T> ByteWriter list(List<T> list, BiConsumer<T, ByteWriter> item) {
        if (list == null) {
            return i32(-1);
        }
        i32(list.size());
        for (T t : list) {
            item.accept(t, this);
        }
        return this;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
