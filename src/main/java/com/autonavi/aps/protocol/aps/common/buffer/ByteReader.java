/*
 * Decodes a byte window into numbers, byte arrays, strings, optional objects and lists in the
 * order ByteWriter encodes them; ByteBuffer's default big-endian order matches the writer, which
 * emits the high byte first. Every call advances the shared buffer position, so callers must read
 * fields in exactly the written order.
 */
package com.autonavi.aps.protocol.aps.common.buffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Reads what {@link ByteWriter} wrote. Reading past the window throws BufferUnderflowException.
 */
public class ByteReader {
    private final ByteBuffer buf;

    private ByteReader(ByteBuffer buf) {
        this.buf = buf;
    }

    public static ByteReader wrap(byte[] data, int offset, int length) {
        return new ByteReader(ByteBuffer.wrap(data, offset, length));
    }

    public byte i8() {
        return buf.get();
    }

    public int i32() {
        return buf.getInt();
    }

    public long i64() {
        return buf.getLong();
    }

    public float f32() {
        return buf.getFloat();
    }

    public double f64() {
        return buf.getDouble();
    }

    public byte[] bytes() {
        int n = i32();
        // A negative length, such as the -1 written for null, yields null rather than an empty
        // array.
        if (n < 0) {
            return null;
        }
        // Checked before allocating, so a corrupt large length fails without allocating that many
        // bytes.
        if (n > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] b = new byte[n];
        buf.get(b);
        return b;
    }

    public String str() {
        byte[] b = bytes();
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** Reads an optional object written by {@link ByteWriter#opt}. */
    public <T> T opt(Function<ByteReader, T> item) {
        return i8() != 0 ? item.apply(this) : null;
    }

    public <T> List<T> list(Function<ByteReader, T> item) {
        int n = i32();
        // -1 marks a null list; any other negative count also gives null.
        if (n < 0) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(item.apply(this));
        }
        return list;
    }
}
