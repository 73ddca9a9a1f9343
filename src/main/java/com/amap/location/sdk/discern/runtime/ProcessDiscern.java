/*
 * Walks the running processes the ActivityManager reports and stops at the first hit. A hit is our
 * own pid under a name not starting with the configured package, or any process whose name or
 * listed packages match DiscernConfig.apps. Both kinds score 100. A null process list or no hit
 * returns the empty result, and thrown errors go to UpTunnel.
 */
package com.amap.location.sdk.discern.runtime;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.BaseDiscern;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.util.List;

/**
 * Fires when this process does not carry our package's name, or when a process running with us
 * belongs to a host app of DiscernConfig.apps.
 */
public class ProcessDiscern extends BaseDiscern {
    public ProcessDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        try {
            ActivityManager am = (ActivityManager) ((Context) AmapContext.getContext()).getSystemService(Context.ACTIVITY_SERVICE);
            // The system lists only the processes of our own uid, so a host's process here shares it.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return result;
            }
            // Process.myPid picks out our own entry in the list; entries with other pids are only
            // checked against the host apps.
            int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                // This is a prefix test, so secondary processes such as our.pkg:remote still pass,
                // while our pid named after another package fires.
                if (p.pid == myPid && p.processName != null && !p.processName.startsWith(DiscernConfig.packageName)) {
                    fillResult(result, 100, "process:" + p.processName);
                    return result;
                }
                String app = DiscernConfig.matchApp(p.processName);
                // Package names are tried only when the process name matched nothing, and the loop
                // ends at the first match.
                for (int i = 0; app == null && p.pkgList != null && i < p.pkgList.length; i++) {
                    app = DiscernConfig.matchApp(p.pkgList[i]);
                }
                if (app != null) {
                    fillResult(result, 100, "host process:" + app);
                    return result;
                }
            }
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143, ("ProcessDiscern:" + e.getMessage()).getBytes());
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
