/*
 * Takes the provider of an AmapLocation fix and asks LocationManager for that provider's last
 * known location. It scores 100 when that location lies within SAME_PLACE of our fix in both
 * latitude and longitude and MockLocationChecker marks it as mock. Any other case returns the
 * empty result; errors such as a refused location permission are reported through UpTunnel.
 */
package com.amap.location.sdk.discern.extra;

import android.content.Context;
import android.location.LocationManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.BaseDiscern;
import com.amap.location.signal.impl.scan.MockLocationChecker;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

/**
 * Fires when the system's record of the fix (the last fix of its provider, at the same place)
 * is marked as coming from a mock provider.
 */
public class ExtraDiscern extends BaseDiscern {
    /** Degrees: the system fix and ours are the same fix. */
    private static final double SAME_PLACE = 1e-6;

    public ExtraDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        try {
            if (!(location instanceof AmapLocation) || ((AmapLocation) location).getProvider() == null) {
                return result;
            }
            AmapLocation fix = (AmapLocation) location;
            LocationManager lm = (LocationManager) ((Context) AmapContext.getContext()).getSystemService(Context.LOCATION_SERVICE);
            android.location.Location sys = lm.getLastKnownLocation(fix.getProvider());
            // Both coordinates must differ by less than 1e-6 degrees: 30.1234560 against
            // 30.1234565 differs by 5e-7 and counts as the same fix, so a newer system fix
            // somewhere else is not judged.
            if (sys != null && Math.abs(sys.getLatitude() - fix.getLatitude()) < SAME_PLACE
                    && Math.abs(sys.getLongitude() - fix.getLongitude()) < SAME_PLACE
                    && MockLocationChecker.isMockLocation(sys)) {
                fillResult(result, 100, "mock:" + fix.getProvider());
            }
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143, ("ExtraDiscern:" + e.getMessage()).getBytes());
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
