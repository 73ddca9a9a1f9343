/*
 * Checks a handler made by AmapContext's handler thread manager on the work looper. A message and
 * a delayed runnable run on the thread named amap_work at their due times, while a delayed message
 * removed before its time never runs. Once the looper has quit, sends and posts return false and
 * getWorkLooper hands out a different looper. Robolectric's shadow looper advances virtual time,
 * so the 500 ms post can be seen both one millisecond before and exactly at its due time.
 */
package com.amap.location.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

    @Test
    public void messagesAndDelayedPostsRunOnTheWorkLooperUntilItQuits() throws Exception {
        AmapContext.init(RuntimeEnvironment.getApplication());
        AndroidLooper looper = (AndroidLooper) AmapContext.getWorkLooper();
        // Callbacks add from the work thread while the test thread reads, so a copy-on-write list
        // is used.
        List<String> seen = new CopyOnWriteArrayList<>();
        AmapHandler handler = AmapContext.getHandlerThreadManager().createHandler(looper,
                (what, arg1, arg2, obj) -> seen.add(what + "," + arg1 + "," + arg2 + "," + obj + "@"
                        + Thread.currentThread().getName()));

        assertTrue(handler.postDelayed(() -> seen.add("late@" + Thread.currentThread().getName()), 500));
        assertTrue(handler.sendMessage(1, 2, 3, "x"));
        assertTrue(handler.sendEmptyMessageDelayed(9, 100));
        // Message 9 is removed before its 100 ms delay passes, so it never appears in seen.
        handler.removeMessages(9);
        // At 499 ms only the immediate message has run. The 500 ms post is still one millisecond
        // short.
        shadowOf(looper.getAndroidLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(Arrays.asList("1,2,3,x@amap_work"), seen);
        shadowOf(looper.getAndroidLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("1,2,3,x@amap_work", "late@amap_work"), seen);

        looper.getAndroidLooper().quitSafely();
        // Joining the thread waits until the loop has really ended, so isQuit and the refused
        // sends are checked after the quit has taken effect.
        looper.getAndroidLooper().getThread().join();
        assertTrue(looper.isQuit());
        assertFalse(handler.sendMessage(4));
        assertFalse(handler.post(() -> seen.add("never")));
        // After the quit, getWorkLooper builds a new looper instead of returning the dead one.
        assertTrue(AmapContext.getWorkLooper() != looper);
    }
}
