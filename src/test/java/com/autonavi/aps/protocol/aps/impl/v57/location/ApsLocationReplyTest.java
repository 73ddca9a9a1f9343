/*
 * Tests parsing of the v57 location reply from hand-built bytes. A small writer emits keys and
 * varints, 8-byte doubles, and length-prefixed strings and nested messages. reply() uses it to
 * nest a header, repeated results with details, repeated options, report cells, a status and an
 * extra entry, and it ends with keys that no asserted field uses before the payload. The tests
 * check each parsed field, that an empty input keeps defaults, and that a cut input throws.
 */
package com.autonavi.aps.protocol.aps.impl.v57.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.autonavi.aps.protocol.aps.common.proto.ByteReader;

import java.io.ByteArrayOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class ApsLocationReplyTest {
    /** A tiny protobuf writer: keys and values as the reply format carries them. */
    static class Pb {
        /**
         * Holds the bytes written so far; m embeds another writer's bytes as one length-prefixed
         * value.
         */
        final ByteArrayOutputStream o = new ByteArrayOutputStream();

        /**
         * Both key and value are written as varints. The key is written exactly as given, and the
         * writer adds no type bits of its own.
         */
        Pb v(int key, long value) {
            varint(key);
            varint(value);
            return this;
        }

        /** A double as 8 little-endian bytes after the given key. */
        Pb d(int key, double value) {
            varint(key);
            // Only d writes a fixed-width value: 8 bytes, lowest first, whatever the key.
            long bits = Double.doubleToLongBits(value);
            for (int i = 0; i < 8; i++) {
                o.write((int) (bits >>> (8 * i)));
            }
            return this;
        }

        /**
         * The byte count goes first as a varint, then the bytes themselves.
         */
        Pb b(int key, byte[] value) {
            varint(key);
            varint(value.length);
            o.write(value, 0, value.length);
            return this;
        }

        Pb s(int key, String value) {
            return b(key, value.getBytes(StandardCharsets.UTF_8));
        }

        Pb m(int key, Pb message) {
            return b(key, message.o.toByteArray());
        }

        /**
         * Writes seven bits per byte, lowest group first, and sets the high bit on each byte that
         * has more to follow, so 300 becomes 0xAC 0x02. The shift is unsigned, so a negative value
         * such as -1 ends after ten bytes instead of looping forever.
         */
        void varint(long v) {
            while ((v & ~0x7FL) != 0) {
                o.write((int) (v & 0x7F) | 0x80);
                v >>>= 7;
            }
            o.write((int) v);
        }
    }

    static byte[] reply() {
        Pb detail = new Pb().s(10, "中国").s(18, "北京").d(24, 39.9).d(32, 116.4).s(42, "北京市")
                .v(48, 3).v(56, 1);
        // The confidence of 85 comes from key 72. No detail is written under a third key, so
        // secondaryDetail stays null.
        Pb first = new Pb().d(8, 39.9042).d(16, 116.4074).d(24, 43.5).s(34, "天安门")
                .m(42, detail).m(58, new Pb().s(42, "东城区")).v(80, 7).v(72, 85);
        // v(8, -1) writes a ten-byte varint that reads back as code -1.
        return new Pb().v(8, -1).s(18, "OK")
                .m(50, new Pb().v(8, 57).v(16, 4660).v(24, 1234).v(32, -80).s(42, "CMCC")
                        .v(48, 0xFFFFFFFFL).v(56, 1_700_000_000_000L).b(98, new byte[] {7}))
                .m(66, first).m(66, new Pb().s(34, "second"))
                .m(26, new Pb().v(8, 5).v(40, 1)).m(26, new Pb())
                .m(34, new Pb().s(10, "dev").s(114, "CN").m(82, new Pb().s(10, "460").v(32, 99)
                        .v(40, -60).s(74, "aa:bb")).m(82, new Pb().s(82, "cafe")))
                .m(58, new Pb().v(8, 1).s(18, "fine")).m(42, new Pb().s(10, "k").s(18, "v"))
                .s(106, "unknown").d(121, 1.0).b(122, new byte[] {1, 2}).o.toByteArray();
    }

    @Test
    public void replyParsesIntoItsFields() throws Exception {
        ApsLocationReply r = (ApsLocationReply) new ApsLocationReply().readFrom(new ByteReader(reply()));
        assertEquals(-1, r.code);
        assertEquals("OK", r.message);
        assertEquals(57, r.header.version);
        assertEquals(4660, r.header.lac);
        assertEquals(1234, r.header.cid);
        assertEquals(-80, r.header.signal);
        assertEquals("CMCC", r.header.carrier);
        assertEquals(-1, r.header.age);
        assertEquals(1_700_000_000_000L, r.header.timestamp);
        assertArrayEquals(new byte[] {7}, r.header.data);

        assertEquals(2, r.results.size());
        ApsLocationReply.LocationResult first = r.results.get(0);
        assertEquals(39.9042, first.latitude, 0);
        assertEquals(116.4074, first.longitude, 0);
        assertEquals(43.5, first.altitude, 0);
        assertEquals("天安门", first.name);
        assertEquals(85, first.confidence);
        assertEquals("北京市", first.primaryDetail.city);
        assertEquals(116.4, first.primaryDetail.longitude, 0);
        assertEquals(3, first.primaryDetail.level);
        assertEquals(1, first.primaryDetail.rank);
        assertEquals("东城区", first.regionDetail.city);
        assertNull(first.secondaryDetail);
        assertEquals("second", r.results.get(1).name);

        assertEquals(2, r.options.size());
        assertEquals(5, r.options.get(0).majorVersion);
        assertEquals(2, r.options.get(0).minorVersion);
        assertEquals(1, r.options.get(1).majorVersion);
        assertEquals(3, r.options.get(1).revision);
        assertEquals("dev", r.report.deviceId);
        assertEquals("CN", r.report.country);
        assertEquals(2, r.report.cells.size());
        assertEquals("460", r.report.cells.get(0).mcc);
        assertEquals(99, r.report.cells.get(0).cid);
        assertEquals(-60, r.report.cells.get(0).rssi);
        assertEquals("aa:bb", r.report.cells.get(0).bssid);
        assertEquals("cafe", r.report.cells.get(1).ssid);
        assertTrue(r.status.enabled);
        assertEquals("fine", r.status.reason);
        assertEquals("k", r.extra.key);
        assertEquals("v", r.extra.value);
        assertArrayEquals(new byte[] {1, 2}, r.payload);
    }

    @Test
    public void emptyReplyKeepsDefaultsAndTruncatedReplyFails() throws Exception {
        // With no bytes, list fields stay null while payload is an empty array rather than null.
        ApsLocationReply empty = (ApsLocationReply) new ApsLocationReply().readFrom(new ByteReader(new byte[0]));
        assertNull(empty.results);
        assertEquals(0, empty.payload.length);
        byte[] bytes = reply();
        try {
            // The code and message take the first 15 bytes, and the header's key and one-byte
            // length end at byte 17. The header needs 41 bytes, so only 23 of them fall within the
            // first 40.
            new ApsLocationReply().readFrom(new ByteReader(java.util.Arrays.copyOf(bytes, 40)));
            throw new AssertionError("truncated reply parsed");
        } catch (UncheckedIOException expected) {
            // the nested header claims more bytes than remain
        }
    }
}
