/*
 * Drives the location guarder singleton through a scripted scenario under Robolectric and checks
 * the codes in each periodic status report. Fixes, a block state, a vendor feedback string and a
 * permission change are fed in between reports. After each change the work looper is advanced so
 * that one new report lands per call to next. A GNSS status callback is registered and a simulated
 * BeiDou status is delivered on the main looper before start, because the satellite list is kept
 * only while something listens.
 */
package com.amap.location.support.guard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.location.handler.AndroidLooper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationGuarderTest {
    /**
     * Collects every report handed to the listener given to start; next reads only the newest
     * entry.
     */
    private final List<LocationGuarderStatus> reports = new ArrayList<>();

    private static AmapLocation fix(String provider, float accuracy) {
        AmapLocation l = new AmapLocation(provider);
        l.setAccuracy(accuracy);
        return l;
    }

    /** type/status/satellite/permission codes of the next report, and whether status has location on, screen on, foreground. */
    private String next(ShadowLooper work, int seconds) {
        // Advancing the work looper's clock runs whatever the guarder scheduled in that window.
        // The waits of 3 seconds and then 5 seconds each yield one report, as the final size check
        // of 4 confirms.
        work.idleFor(Duration.ofSeconds(seconds));
        LocationGuarderStatus s = reports.get(reports.size() - 1);
        // The mask 1|128|256 equals 385, so an expected tail of 385 means all three flags are set.
        return s.typeCode + " " + s.statusCode + " " + s.satelliteCode + " " + s.permissionCode + " " + (s.status & (1 | 128 | 256));
    }

    @Test
    public void reportsCodesEveryFiveSeconds() {
        AmapContext.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Something must listen to GNSS status for the satellite list to be kept (the iod module does in the app).
        AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(new AmapSatelliteStatusListener() {
            public void onStarted() {
            }

            public void onStopped() {
            }

            public void onFirstFix(int ttffMillis) {
            }

            public void onSatelliteChanged(int svCount, float cn0, List<AmapSatellite> satellites) {
            }
        }, new AndroidLooper(Looper.getMainLooper()));
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateGnssStatus(new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_BEIDOU, 7, 38.5f, 40, 120,
                        true, true, true, false, 0, false, 0).build());
        // Flushes the main looper so the simulated status reaches the callback registered above
        // before the guarder starts.
        shadowOf(Looper.getMainLooper()).idle();
        LocationGuarder guarder = LocationGuarder.getInstance();
        // Reports are scheduled on the work looper, not the main one, so this is the shadow whose
        // clock next advances.
        ShadowLooper work = shadowOf(((AndroidLooper) AmapContext.getWorkLooper()).getAndroidLooper());
        guarder.start(reports::add);

        // Three accurate gps fixes in a row are what makes the open-space check below answer true.
        for (int i = 0; i < 3; i++) {
            guarder.onSetLocation(fix("gps", 5));
        }
        assertEquals(true, guarder.isOpenSpace());
        assertEquals("200 1 6 2 385", next(work, 3));   // accurate gps while a BeiDou satellite is used in fix
        guarder.onSetLocation(fix("network", 30));
        GnssBlockState.setSubBlockState(2);
        assertEquals("400 -400 6 2 385", next(work, 5)); // GNSS-disturbed area
        guarder.onSetManuFeedback("chp:5");
        assertEquals("400 -401 6 2 385", next(work, 5)); // metal outranks the area
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the permission changed since the previous report. The status code moves to -100 and
        // the permission code from 2 to 1, while the block state and the feedback are still set.
        assertEquals("400 -100 6 1 385", next(work, 5));
        guarder.onSetLocation(fix("indoor", 10));
        // An indoor fix turns the open-space answer back to false at once, without waiting for a
        // report.
        assertEquals(false, guarder.isOpenSpace());
        guarder.stop();
        // The block state is static and would otherwise carry into later tests in the same run.
        GnssBlockState.setSubBlockState(0);
        // 3 + 5 + 5 + 5 seconds of idling produced exactly four reports, one per call to next.
        assertEquals(4, reports.size());
    }
}
