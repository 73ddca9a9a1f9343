/*
 * Checks the phone IPlatformStatus returned by AmapContext against Robolectric shadows: clock
 * reads, free space on internal and external storage, battery capacity, broadcast registration,
 * and copying an asset folder out to storage. setUp runs AmapContext.init before each test so that
 * getPlatformStatus is ready. The asset test swaps ApplicationHolder's context for a wrapper whose
 * AssetManager reads a zip built during the test, so the copied contents are known exactly.
 */
package com.amap.location.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.location.support.AmapContext;
import com.amap.location.support.common.IBroadcastListener;
import com.amap.location.support.common.IPlatformStatus;
import com.amap.location.support.util.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhonePlatformStatusTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private IPlatformStatus status;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AmapContext.init(app);
        status = AmapContext.getPlatformStatus();
    }

    @Test
    public void clocksSpaceAndBattery() {
        long elapsed = SystemClock.elapsedRealtime();
        // Setting the elapsed time 5 s ahead does not change what getElapsedRealtime returns,
        // which still equals SystemClock's reading.
        status.setElapsedRealtime(elapsed + 5000);
        assertEquals(elapsed, status.getElapsedRealtime());
        // The two clock reads happen at slightly different moments, hence the 1000 ms tolerance.
        assertEquals(System.currentTimeMillis(), status.getCurrentTimeMillis(), 1000);

        // Available space is the available-block count times ShadowStatFs's 4096-byte block size.
        // Here 10 blocks give 40960 bytes, and the free count of 20 plays no part.
        ShadowStatFs.registerStats(app.getFilesDir(), 100, 20, 10);
        assertEquals(10 * 4096L, status.getSystemAvailableSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // An unmounted external storage reports 0.
        assertEquals(0, status.getSdcardAvailableSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100, 50, 30);
        // Once mounted, 30 available blocks on the external files dir give 122880 bytes.
        assertEquals(30 * 4096L, status.getSdcardAvailableSpace());

        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        assertEquals(77, status.getBatteryPropertyCapacity());
    }

    @Test
    public void broadcastsReachEachListenerUntilItIsUnregistered() {
        List<String> got = new ArrayList<>();
        IBroadcastListener listener = new IBroadcastListener() {
            public String getAction() { return "amap.test.ACTION"; }
            public String getStringExtraKey() { return "s"; }
            public String getLongExtraKey() { return "l"; }
            // With no boolean key, the "b" extra set to true is never read, so onReceive gets
            // false.
            public String getBooleanExtraKey() { return null; }
            public String getBroadcastPermission() { return null; }
            public void onReceive(String action, String s, long l, boolean b) {
                got.add(action + "|" + s + "|" + l + "|" + b);
            }
        };
        Intent intent = new Intent("amap.test.ACTION").putExtra("s", "x").putExtra("l", 5L).putExtra("b", true);
        status.registerReceiver(listener);
        // The listener is registered twice, yet got holds a single entry after one broadcast.
        status.registerReceiver(listener);
        app.sendBroadcast(intent);
        // Delivery goes through the main looper, which must be idled before got is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("amap.test.ACTION|x|5|false"), got);

        status.unregisterReceiver(listener);
        // After unregistering, a second broadcast adds nothing, so the size stays 1.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void releaseAssetsFileCopiesAnAssetFolder() throws Exception {
        // Builds a zip laid out like an APK's assets folder. Each file's content is its own entry
        // name, so reading a copied file shows which entry it came from.
        File apk = tmp.newFile("assets.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[]{"assets/model/RF/tree.txt", "assets/model/RF/leaf.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        // addAssetPath mounts the zip, so names under its assets/ folder become readable through
        // this AssetManager.
        assets.addAssetPath(apk.getPath());
        ApplicationHolder.setContext(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });

        String target = FileUtils.getInnerStoragePath() + "/gnss/model/RF";
        // Both files of the folder land under target with their own names.
        assertTrue(status.releaseAssetsFile("model/RF", target));
        assertEquals("assets/model/RF/tree.txt", FileUtils.readString(new File(target, "tree.txt")));
        assertEquals("assets/model/RF/leaf.txt", FileUtils.readString(new File(target, "leaf.txt")));
        // A folder absent from the assets returns false.
        assertFalse(status.releaseAssetsFile("model/none", target + "2"));
    }
}
