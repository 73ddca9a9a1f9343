/*
 * Checks DiscernManager's answers for a location: the shared instance, a hit from an installed
 * host package, settings that disable it, a missing location, a deferred sensor check answered
 * through a callback, and a test mode that runs every strategy. The manager reads its "VALoc"
 * setting when it is built, so each case writes the setting and makes a fresh instance through the
 * private constructor. setUp also resets the static DiscernConfig.test flag before each test.
 */
package com.amap.location.sdk.discern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.handler.AndroidLooper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.bean.location.AmapLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscernManagerTest {
    /**
     * The package installHost installs, and the one the configs list under "apps".
     */
    private static final String HOST = "io.host.box";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AmapContext.init(app);
        DiscernConfig.test = false;
    }

    /** A manager that reads the given "VALoc" setting, as the single instance does when built. */
    private static DiscernManager manager(String config) throws Exception {
        GlobalStorageSync.putString("VALoc", config);
        // The constructor is private, so setAccessible(true) is needed before newInstance.
        Constructor<DiscernManager> c = DiscernManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /**
     * A GPS fix at fixed coordinates whose only varying field is speed. 10 m/s sends the manager
     * down the deferred path.
     */
    private static AmapLocation fix(float speed) {
        AmapLocation l = new AmapLocation("gps");
        l.setLatitude(39.9);
        l.setLongitude(116.4);
        l.setSpeed(speed);
        return l;
    }

    private void installHost() {
        PackageInfo host = new PackageInfo();
        host.packageName = HOST;
        shadowOf(app.getPackageManager()).installPackage(host);
    }

    @Test
    public void discernAnswersCleanHitDisabledOrNoLocation() throws Exception {
        // The shared instance answers 0 while no host package is installed.
        assertEquals(0, DiscernManager.getInstance().discern(fix(0), null).code);
        installHost();
        // With the host installed and listed, the answer is a hit: code 1, discernType 15.
        VALocationResult hit = manager("{\"apps\":\"" + HOST + "\"}").discern(fix(0), null);
        assertEquals(1, hit.code);
        assertEquals(15, hit.discernType);
        assertEquals(-1, manager("{\"enable\":0}").discern(fix(0), null).code);
        // no known strategy in the list counts as disabled too
        assertEquals(-1, manager("{\"stagy\":\"99\"}").discern(fix(0), null).code);
        // With an empty config, a null location gives -2.
        assertEquals(-2, manager("{}").discern(null, null).code);
    }

    @Test
    public void deferredCheckAnswersOnceAfterWindowAndStops() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        // "time" is 2 here, matched by the 2 s the work looper is advanced below.
        DiscernManager m = manager("{\"time\":2}");
        List<VALocationResult> answers = new ArrayList<>();
        // a fix moving at 10 m/s: the sensor check needs its window first
        assertEquals(9, m.discern(fix(10), answers::add).code);
        // The pending check has registered exactly one sensor listener.
        assertEquals(1, shadowOf(sm).getListeners().size());
        for (int i = 0; i < 25; i++) {
            // the device lies still
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.81f}).build());
        }
        // The deferred answer runs on the work looper, so that looper's clock is the one advanced.
        shadowOf(((AndroidLooper) AmapContext.getWorkLooper()).getAndroidLooper()).idleFor(Duration.ofSeconds(2));
        // Exactly one answer arrives, code 2 with type 21, and the sensor listener has been
        // removed.
        assertEquals(1, answers.size());
        assertEquals(2, answers.get(0).code);
        assertEquals(21, answers.get(0).discernType);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        // a new run without sensor data: still pending at the timeout, answered as 8
        assertEquals(9, m.discern(fix(10), answers::add).code);
        shadowOf(((AndroidLooper) AmapContext.getWorkLooper()).getAndroidLooper()).idleFor(Duration.ofSeconds(2));
        // This second answer is appended to the same list, at index 1.
        assertEquals(8, answers.get(1).code);
    }

    @Test
    public void testModeRunsEveryStrategyAndKeepsFirstHit() throws Exception {
        installHost();
        android.location.Location mock = new android.location.Location("gps");
        mock.setLatitude(39.9);
        mock.setLongitude(116.4);
        // The mock fix is set as the last known GPS location, so a strategy that checks it sees a
        // mock.
        mock.setMock(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation("gps", mock);
        // "test":true makes every strategy run. The returned result keeps type 15 from the
        // host-package hit.
        VALocationResult r = manager("{\"test\":true,\"apps\":\"" + HOST + "\"}").discern(fix(0), null);
        assertEquals(15, r.discernType);
        // every strategy ran and logged its answer, the later hit of the mock fix included
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KeyLog");
        // ShadowLog has eight KeyLog entries. The eighth carries type 31 with code 3.
        assertEquals(8, logs.size());
        assertTrue(logs.get(7).msg, logs.get(7).msg.contains("type:31") && logs.get(7).msg.contains("\"code\":3"));
    }
}
