/*
 * Compares the current process uid, taken from UidUtil, with the uid recorded for
 * DiscernConfig.packageName. A mismatch is flagged with confidence 100 and an empty message. When
 * the package lookup fails, it reports through UpTunnel and returns an unfilled result, so a
 * missing package is not flagged here. The start and stop hooks are empty.
 */
package com.amap.location.sdk.discern.check;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.BaseDiscern;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.sdk.discern.util.UidUtil;
import com.amap.location.signal.impl.system.SystemServiceManager;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

public class UidDiscern extends BaseDiscern {
    public UidDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }


    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        try {
            ApplicationInfo appInfo = null;
            try {
                appInfo = SystemServiceManager.getPackageManager().getApplicationInfo(DiscernConfig.packageName, 8192);
            } catch (PackageManager.NameNotFoundException e1) {
                appInfo = null;
                UpTunnel.reportBlockData(102143,("getApplicationInfo:" + e1.getMessage()).getBytes());
            }
            // For example, an own uid of 10123 against a recorded 10456 fills the result. Equal
            // uids fall through and return the unfilled result.
            if (appInfo == null) {
                return result;
            } else if (UidUtil.getMyUid() != appInfo.uid) {
                fillResult(result, 100, "");
                return result;
            }

        } catch (Exception e) {
            // Any other exception is only reported, and the result stays unfilled.
            UpTunnel.reportBlockData(102143,("uid:" + e.getMessage()).getBytes());
        }
        return result;
    }


    @Override
    public void doStart() {

    }

    @Override
    public void doStop() {

    }

}
