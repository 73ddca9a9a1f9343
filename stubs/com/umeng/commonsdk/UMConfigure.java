// Stand-in for the Umeng analytics SDK's configuration entry (UMConfigure): no network, it only
// gives the device a lasting analytics id kept in the app's SharedPreferences.
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * All arguments but context are ignored here, unlike the Umeng SDK, whose init registers the
     * appkey and channel.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        getUMIDString(context);
    }

    /** The device id: made once, then the same on every call and every start. */
    public static synchronized String getUMIDString(Context context) {
        SharedPreferences sp = context.getSharedPreferences("umeng_standin", Context.MODE_PRIVATE);
        String id = sp.getString("umid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("umid", id).commit();
        }
        return id;
    }
}
