/*
 * Base for the bridge tests: before each test it clears static state, then builds and sets up a
 * fresh AppActivity. Subclasses call initPay, event and nextStarted. Each of these first runs
 * main-looper work with idle, so posted work has run before results are read. event polls the
 * bridge's list of evaluated script strings, which other threads may fill, and holds the list's
 * lock while it reads.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts AppActivity as Robolectric's launcher and reads the events it sends to JS. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Kept so tests can drive later lifecycle steps, such as pause and resume.
     */
    ActivityController<AppActivity> controller;
    AppActivity activity;

    @Before
    public void start() {
        // Static fields outlive a single test, so they are reset here before the activity is
        // built; otherwise state from an earlier test, such as the SDK-initialised flag or the
        // location fix, would leak into this one.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        AppActivity.mInitedAllSdk = false;
        UmengHelper.mActivity = null;
        AMapHelper.mLatitudePos = AMapHelper.mLongitudePos = 0;
        AMapHelper.tryCount = 0;
        // setup() takes the activity through create, start and resume, so the engine view and
        // window flags exist before any test runs.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    void initPay(String json) {
        AppActivity.initPay(0, json);
        // initPay posts work to the main looper; idling here lets that work run before the caller
        // checks its effects.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the JS event named name and returns its payload. */
    static String event(String name) throws InterruptedException {
        // Payload extraction drops this prefix and the last three characters, which follow the
        // payload; e.g. "cc.eventManager.dispatchCustomEvent('nativePower','45');" gives "45".
        String head = "cc.eventManager.dispatchCustomEvent('" + name + "','";
        // Up to 1000 rounds with a 10 ms sleep, about 10 s, so events sent from background threads
        // have time to arrive.
        for (int i = 0; i < 1000; i++) {
            idle();
            // The list is read under its own lock because other threads may add to it while the
            // loop runs.
            synchronized (Cocos2dxJavascriptJavaBridge.evaluated) {
                for (String s : Cocos2dxJavascriptJavaBridge.evaluated) {
                    if (s.startsWith(head)) return s.substring(head.length(), s.length() - 3);
                }
            }
            Thread.sleep(10);
        }
        fail("no event " + name + " in " + Cocos2dxJavascriptJavaBridge.evaluated);
        // fail throws, so this return is never reached; the compiler still requires it.
        return null;
    }

    Intent nextStarted() {
        // Activity starts posted to the main looper only show up after idling; the shadow returns
        // null when nothing was started.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
