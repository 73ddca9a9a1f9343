/*
 * Checks that GnssSignalCollector, with cloud setting gnss_signal_collect_mode at 2, turns
 * simulated GNSS status and measurement callbacks into FlatBuffers reports stored as UpTunnel
 * blocks. The test feeds one BeiDou satellite and one matching measurement through Robolectric's
 * LocationManager shadow, then idles the main looper so the collector's listeners run. It releases
 * the collector before reading back the last block of types 100712 and 100713. lastBlock undoes
 * the storage encoding, and the FlatBuffers root accessors read fields back so they can be
 * compared as one string.
 */
package com.amap.location.gnss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.location.gnss.schema.MeasurementData;
import com.amap.location.gnss.schema.MeasurementReport;
import com.amap.location.gnss.schema.SatelliteData;
import com.amap.location.gnss.schema.SatelliteReport;
import com.amap.location.handler.AndroidLooper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class GnssSignalCollectorTest {

    /** Base64 → gunzip → FlatBuffers bytes of the last block of that type. */
    private static ByteBuffer lastBlock(int type) throws Exception {
        // Only the newest block is decoded. If no block of the type was stored, get(-1) throws
        // IndexOutOfBoundsException and the test fails.
        List<byte[]> blocks = TestSupport.blocks(type);
        byte[] zipped = Base64.getDecoder().decode(blocks.get(blocks.size() - 1));
        // readAllBytes inflates the whole gzip stream into memory before it is wrapped for the
        // FlatBuffers reader.
        return ByteBuffer.wrap(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes());
    }

    @Test
    public void collectModeTwoUploadsReadableBlocks() throws Exception {
        AmapContext.init(RuntimeEnvironment.getApplication());
        // The mode is set before the collector is built, so the collector sees mode 2 from the
        // start.
        AmapCloudManager.getInstance().setCloud("gnss_signal_collect_mode", "2");
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // The collector runs on the main looper, which the idle() call below drains.
        GnssSignalCollector collector = new GnssSignalCollector(new AndroidLooper(Looper.getMainLooper()));

        // The arguments are, in order: constellation, svid 7, C/N0 38.5, elevation 40, azimuth
        // 120, has ephemeris, has almanac false, used in fix, has carrier frequency, the carrier
        // frequency, has baseband C/N0 false, and baseband C/N0 0.
        lm.simulateGnssStatus(new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_BEIDOU, 7, 38.5f, 40, 120,
                true, false, true, true, 1.561098e9f, false, 0).build());
        // Only svid and C/N0 are set, so every other measurement field stays absent.
        GnssMeasurement m = new GnssMeasurement();
        m.setSvid(7);
        m.setCn0DbHz(38.5);
        GnssClock clock = new GnssClock();
        clock.setTimeNanos(123456789L);
        lm.simulateGnssMeasurementsEvent(new GnssMeasurementsEvent.Builder().setClock(clock).setMeasurements(m).build());
        shadowOf(Looper.getMainLooper()).idle();
        collector.release();

        // systemType holds 5, the value of GnssStatus.CONSTELLATION_BEIDOU. The three flags come
        // back as 1, 1 and 0.
        SatelliteData s = SatelliteReport.getRootAsSatelliteReport(lastBlock(100712)).satellites(0);
        // Concatenating the same float constant keeps the expected text identical to how the
        // stored float prints.
        assertEquals("7 5 38.5 1 1 0 " + 1.561098e9f, s.svid() + " " + s.systemType() + " " + s.cn0() + " "
                + s.usedInFix() + " " + s.hasEphemeris() + " " + s.hasAlmanac() + " " + s.carrierFrequencyHz());
        // Besides the -9999 numbers, the unset code type reads back as null. The clock keeps the
        // timeNanos set above, while its unset biasNanos also reads -9999.
        MeasurementReport report = MeasurementReport.getRootAsMeasurementReport(lastBlock(100713));
        MeasurementData d = report.measurements(0);
        // absent values are written as -9999
        assertEquals("1 7 38.5 null -9999.0 123456789 -9999.0", report.measurementsLength() + " " + d.svid() + " "
                + d.cn0DbHz() + " " + d.codeType() + " " + d.carrierPhase() + " " + report.clock().timeNanos() + " "
                + report.clock().biasNanos());
    }
}
