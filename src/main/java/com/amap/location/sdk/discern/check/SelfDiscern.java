/*
 * Asks the package manager for application info of DiscernConfig.packageName and flags the result
 * with confidence 100 and "no self" when that package cannot be found. There is no background
 * work, so the start and stop hooks are empty.
 */
package com.amap.location.sdk.discern.check;

import android.content.pm.PackageManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.BaseDiscern;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.signal.impl.system.SystemServiceManager;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

public class SelfDiscern extends BaseDiscern {
    public SelfDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        try {
            // Only NameNotFoundException fills the result and reports the lookup message. Any
            // other exception is reported under the "SelfDiscern:" prefix and leaves the result
            // unfilled.
            SystemServiceManager.getPackageManager().getApplicationInfo(DiscernConfig.packageName, 8192);
        } catch (PackageManager.NameNotFoundException e1) {
            fillResult(result, 100, "no self");
            UpTunnel.reportBlockData(102143,("getApplicationInfo:" + e1.getMessage()).getBytes());
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143,("SelfDiscern:" + e.getMessage()).getBytes());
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
