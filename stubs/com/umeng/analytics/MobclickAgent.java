// Stand-in for the Umeng analytics SDK's event API (MobclickAgent): nothing is sent; each event
// and session hook is appended as one JSON line to files/umeng_events.log on the device.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.FileWriter;
import java.util.Map;

/**
 * Every public hook goes through keep, which is synchronized and appends with a fresh FileWriter,
 * so lines from different threads stay whole; a failed write is only logged, never thrown.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId, String label) {
        keep(context, "event", eventId, label, null, -1);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        keep(context, "eventObject", eventId, null, map, -1);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        keep(context, "eventValue", eventId, null, map, du);
    }

    public static void onResume(Context context) {
        keep(context, "resume", context.getClass().getName(), null, null, -1);
    }

    public static void onPause(Context context) {
        keep(context, "pause", context.getClass().getName(), null, null, -1);
    }

    private static synchronized void keep(Context context, String kind, String id, String label,
                                          Map<String, ?> props, int duration) {
        try {
            JSONObject line = new JSONObject().put("kind", kind).put("id", id)
                    .put("time", System.currentTimeMillis());
            if (label != null) line.put("label", label);
            if (props != null) line.put("props", new JSONObject(props));
            if (duration >= 0) line.put("duration", duration);
            FileWriter w = new FileWriter(context.getFileStreamPath("umeng_events.log"), true);
            w.write(line + "\n");
            w.close();
        } catch (Exception e) {
            Log.e("MobclickAgent", "event not kept: " + e);
        }
    }
}
