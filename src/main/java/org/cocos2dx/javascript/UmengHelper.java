package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Umeng analytics wrapper. The session hooks come from the activity lifecycle and do nothing until
 * init has run.
 */
public class UmengHelper {
    static Activity mActivity;

    public static void init(Activity act) {
        mActivity = act;
        UMConfigure.init(act, null, "default", UMConfigure.DEVICE_TYPE_PHONE, null);
        // init runs while the activity is already resumed, so the current session starts here.
        MobclickAgent.onResume(act);
    }

    public static void onResume() {
        if (mActivity != null) MobclickAgent.onResume(mActivity);
    }

    public static void onPause() {
        if (mActivity != null) MobclickAgent.onPause(mActivity);
    }

    //没属性，只有次数统计
    public static void onEvent4Count(String eventId, String label) {
        if (mActivity == null) return;
        MobclickAgent.onEvent(mActivity, eventId, label);
    }

    //带属性，只有次数统计
    public static void onEvent4CountWithProperty(String eventId, String jsonStrProperty) {
        if (mActivity == null) return;
        try {
            JSONObject json = new JSONObject(jsonStrProperty);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json.get(key));
            }
            MobclickAgent.onEventObject(mActivity, eventId, map);
        } catch (JSONException e) {
            Log.e("UmengHelper", "bad properties for " + eventId + ": " + jsonStrProperty);
        }
    }

    //带属性，有次数统计和持续时长
    public static void onEvent4ValueWithProperty(String eventId, String jsonStrProperty, int duration) {
        if (mActivity == null) return;
        try {
            JSONObject json = new JSONObject(jsonStrProperty);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json.get(key).toString());
            }
            MobclickAgent.onEventValue(mActivity, eventId, map, duration);
        } catch (JSONException e) {
            Log.e("UmengHelper", "bad properties for " + eventId + ": " + jsonStrProperty);
        }
    }

    // The analytics device id; empty before init.
    public static String getUMID() {
        return mActivity == null ? "" : UMConfigure.getUMIDString(mActivity);
    }
}
