/*
 * Checks, in order, whether the app's files directory lacks its package name, whether a segment of
 * that path starts with a configured host app, and whether a configured host app is installed. The
 * first hit fills the result with score 80, 100 or 60 and ends the check. With no hit, or when a
 * step throws, the empty result is returned, and unexpected errors are reported through UpTunnel.
 */
package com.amap.location.sdk.discern.check;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.BaseDiscern;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.signal.impl.system.SystemServiceManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

/**
 * Fires when our data folder is not our package's own (it lies outside it, or inside a host app's
 * folder), or when a host app of DiscernConfig.apps is installed.
 */
public class EnvDiscern extends BaseDiscern {
    public EnvDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        try {
            String dir = ((Context) AmapContext.getContext()).getFilesDir().getAbsolutePath();
            // This is a plain substring test: a files dir such as /data/user/0/host.app/files does
            // not contain our package and scores 80.
            if (!dir.contains(DiscernConfig.packageName)) {
                fillResult(result, 80, "dir:" + dir);
                return result;
            }
            // Splitting on / tests each directory name, so a path like
            // /data/data/host.app/virtual/our.pkg/files scores 100 when host.app is listed.
            for (String part : dir.split("/")) {
                if (DiscernConfig.matchApp(part) != null) {
                    fillResult(result, 100, "dir:" + dir);
                    return result;
                }
            }
            PackageManager pm = SystemServiceManager.getPackageManager();
            for (String app : DiscernConfig.apps) {
                if (app == null || app.length() == 0) {
                    continue;
                }
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, which moves the loop on to the next entry.
                    pm.getPackageInfo(app, 0);
                    fillResult(result, 60, "installed:" + app);
                    return result;
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143, ("EnvDiscern:" + e.getMessage()).getBytes());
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
