/*
 * Reads the certificates of the configured package from the package manager, separately parses the
 * APK at this process's code path with getPackageArchiveInfo, and compares the two arrays. A
 * mismatch scores 100. A missing package info or signature array on either side leaves the result
 * empty. Thrown errors, including NameNotFoundException for an absent package, are reported
 * through UpTunnel.
 */
package com.amap.location.sdk.discern.check;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.BaseDiscern;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.signal.impl.system.SystemServiceManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.util.Arrays;

/**
 * Fires when the signing certificates the package manager reports for the configured package
 * differ from those of the APK file this process runs from. No answer when either is unknown.
 */
public class SignatureDiscern extends BaseDiscern {
    public SignatureDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        try {
            PackageManager pm = SystemServiceManager.getPackageManager();
            PackageInfo reported = pm.getPackageInfo(DiscernConfig.packageName, PackageManager.GET_SIGNATURES);
            String apk = ((Context) AmapContext.getContext()).getPackageCodePath();
            // A null code path skips parsing and falls into the empty-result branch below.
            PackageInfo file = apk == null ? null : pm.getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES);
            if (reported == null || reported.signatures == null || file == null || file.signatures == null) {
                return result;
            }
            // Arrays.equals compares element by element with Signature.equals, so the same
            // certificates in a different order also count as a mismatch.
            if (!Arrays.equals(reported.signatures, file.signatures)) {
                fillResult(result, 100, "signature:" + apk);
            }
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143, ("SignatureDiscern:" + e.getMessage()).getBytes());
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
