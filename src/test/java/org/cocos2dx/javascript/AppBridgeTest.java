/*
 * Drives AppActivity's static bridge methods the way script code would, and checks what each one
 * leaves behind: views and window flags, fields set by initPay, the clipboard, vibrator, battery,
 * orientation and package lookups, started intents, the analytics log file and events sent to
 * script. Most results are read through Robolectric shadows. Events sent to script are read
 * through AppTestBase.event, and started activities through nextStarted. Each test gets a freshly
 * set-up activity and reset static fields from the base class.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class AppBridgeTest extends AppTestBase {

    @Test
    public void startHostsEngineViewAndKeepsScreenOn() {
        assertSame(activity, AppActivity.ccActivity);
        assertSame(activity.getApplicationContext(), AppActivity.getContext());
        // The content view's first child is the frame that hosts the engine; the GL surface view
        // must be that frame's first child.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Masking the window flags leaves a non-zero value only while FLAG_KEEP_SCREEN_ON is set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void initPaySetsKeysAndInitialisesOnce() {
        // The JSON carries both an apmap_appId entry ("a") and amapKey ("key1");
        // Config.apmap_appId must take the amapKey value.
        initPay("{\"wxAppID\":\"wx01\",\"wxAppSecret\":\"sec\",\"apmap_appId\":\"a\",\"amapKey\":\"key1\"}");
        assertEquals("wx01", AppActivity.AppID);
        assertEquals("sec", AppActivity.AppSecret);
        assertEquals("key1", Config.apmap_appId);
        assertNotNull(activity.api);
        assertNotNull(AMapHelper.mLocationClient);
        assertSame(activity, UmengHelper.mActivity);
        assertSame(activity, PickPictureHelper.mActivity);
        // Kept to show that a second initPay updates AppID but reuses the location client created
        // by the first.
        Object client = AMapHelper.mLocationClient;
        initPay("{\"wxAppID\":\"wx02\"}");
        assertEquals("wx02", AppActivity.AppID);
        assertSame(client, AMapHelper.mLocationClient);
        // Both fields stay empty in getConfig's JSON even after two initPay calls set AppID and
        // AppSecret.
        assertEquals("{\"wx_appId\":\"\",\"wx_appSecret\":\"\"}", AppActivity.getConfig());
    }

    @Test
    public void clipboardCopyAndRead() {
        AppActivity.JSdoCopyToPasteBoard("room 8812");
        assertEquals("room 8812", AppActivity.JSdoGetPasteBoard());
        // Bold span on "room": the read must return plain text of the clip, with the styling
        // dropped.
        SpannableString styled = new SpannableString("room 8813");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("l", styled));
        assertEquals("room 8813", AppActivity.JSdoGetPasteBoard());
    }

    @Test
    public void deviceServices() throws Exception {
        // The comma-separated string becomes the long[] pattern, and "false" gives repeat -1, the
        // platform value for playing once.
        AppActivity.NativeVibrato("0,100,200", "false");
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{0, 100, 200}, shadowOf(v).getPattern());
        assertEquals(-1, shadowOf(v).getRepeat());

        // The battery broadcast must be sent after NativeBattery, so that whatever it sets up is
        // in place to see it; with level 45 of scale 100 the payload is "45".
        AppActivity.NativeBattery();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        assertEquals("45", event("nativePower"));

        AppActivity.setOrientationLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        AppActivity.setOrientationPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        assertEquals("1.0", AppActivity.getVersionName());
        assertEquals("com.prilero.piyou", AppActivity.getPackageNameString());
        assertEquals(android.os.Build.MODEL, AppActivity.getDeviceModel());
        // getFilesDir returns a path string, not a File, so it is wrapped to check that the
        // directory exists.
        assertTrue(new File(AppActivity.getFilesDir(activity)).isDirectory());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Answers are the strings "yes" and "no", not booleans.
        assertEquals("no", AppActivity.isAppInstalled("com.example.other"));  // before the snapshot
        initPay("{}");
        assertEquals("yes", AppActivity.isAppInstalled("com.example.other"));
        assertEquals("no", AppActivity.isAppInstalled("com.example.none"));
    }

    @Test
    public void opensOtherAppsAndPages() {
        AppActivity.openApp("com.example.other", "com.example.other.Main");
        // nextStarted consumes the intent, so each later call sees the next one started.
        Intent i = nextStarted();
        assertEquals("com.example.other.Main", i.getComponent().getClassName());
        assertTrue(i.hasCategory(Intent.CATEGORY_LAUNCHER));
        AppActivity.openUrl("http://127.0.0.1/help");
        i = nextStarted();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://127.0.0.1/help", i.getDataString());
        AppActivity.openSelfAppSetting();
        i = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        // The settings intent's data is "package:" plus the app's own package name.
        assertEquals("package:com.prilero.piyou", i.getDataString());
        AppActivity.openSystemSetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void analyticsEventsIdAndSessionsReachTheSdk() throws Exception {
        AppActivity.umengEvent4Count("level_start", "L1");  // before init: dropped
        initPay("{}");
        AppActivity.umengEvent4Count("level_end", "L1");
        AppActivity.umengEvent4CountWithProperty("buy", "{\"item\":\"gem\",\"n\":3}");
        AppActivity.umengEvent4ValueWithProperty("play", "{\"mode\":\"pvp\"}", 42);
        // Pausing and resuming appends a pause line and then a resume line after the three events.
        controller.pause().resume();
        String umid = AppActivity.umengGetUMID();
        // The UMID is 32 characters long and stays the same between calls.
        assertEquals(32, umid.length());
        assertEquals(umid, AppActivity.umengGetUMID());
        String log = new String(Files.readAllBytes(activity.getFileStreamPath("umeng_events.log").toPath()), "UTF-8");
        assertFalse(log.contains("level_start"));
        String[] lines = log.split("\n");
        assertEquals(6, lines.length);
        assertTrue(lines[0].contains("\"kind\":\"resume\""));
        assertTrue(lines[1].contains("\"id\":\"level_end\"") && lines[1].contains("\"label\":\"L1\""));
        assertTrue(lines[2].contains("\"item\":\"gem\"") && lines[2].contains("\"n\":3"));
        assertTrue(lines[3].contains("\"mode\":\"pvp\"") && lines[3].contains("\"duration\":42"));
        assertTrue(lines[4].contains("\"kind\":\"pause\"") && lines[5].contains("\"kind\":\"resume\""));
    }

    @Test
    public void payFinishedAndVideoViewSize() throws Exception {
        // The payload goes into a single-quoted script string, so the apostrophe reaches the event
        // escaped as \'.
        AppActivity.payFinished("it's paid");
        assertEquals("it\\'s paid", event("appPayFinished"));

        CustomVideoView video = new CustomVideoView(activity);
        // Width is EXACTLY 640 and height AT_MOST 360; the view must take the whole width and the
        // whole height limit.
        video.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.AT_MOST));
        assertEquals(640, video.getMeasuredWidth());
        assertEquals(360, video.getMeasuredHeight());
    }
}
