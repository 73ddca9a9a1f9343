/*
 * Wraps the network locator in a listener-style client: construction is refused until both static
 * privacy flags are set, then binds to the application context and initialises AmapContext.
 * startLocation checks the location permission, puts the API key into NetworkLocatorParam,
 * configures the client's single network listener from the current option, and registers it on the
 * work looper. Each result arriving there is turned into an AMapLocation by toAMapLocation and
 * posted by deliver to the main thread. The option is read only at startLocation, so
 * setLocationOption must come before it to take effect.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.nl.NetworkLocatorParam;

/**
 * Client of the network locator: asks for fixes at the option's interval and hands each one, with
 * its address, to the listener on the main thread.
 */
public class AMapLocationClient {

    /**
     * Set only when updatePrivacyShow gets both isContains and isShow true; the constructor needs
     * this and privacyAgreed.
     */
    static boolean privacyShown;
    static boolean privacyAgreed;
    /**
     * Static, so shared by every client, and read again at each startLocation; a key set after
     * starting is sent from the next start on.
     */
    static String apiKey = "";

    private final Context context;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to a 2000 ms interval until a non-null option replaces it.
     */
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    /**
     * One instance per client; registering the same object again makes the locator drop its
     * earlier request for it.
     */
    private final NetworkLocationListener networkListener = new NetworkLocationListener(1) {
        @Override
        public void onLocationChanged(AmapLocationNetwork network, AmapFps fps) {
            // network is null when the locator had no fix; toAMapLocation turns that into error 4.
            deliver(toAMapLocation(network));
        }
    };

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static void setApiKey(String key) {
        apiKey = key == null ? "" : key;
    }

    /**
     * Fails before touching the context, so updatePrivacyShow(…, true, true) and
     * updatePrivacyAgree(…, true) must be called first.
     */
    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("privacy policy not shown or not agreed");
        }
        // Falls back to the given context only when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AmapContext.init(this.context);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Starts locating, or asks for a new fix when already started. Safe from any thread.
     */
    public synchronized void startLocation() {
        // Error 12 goes through the same main-thread path as fixes, and no request is registered.
        if (!hasLocationPermission()) {
            deliver(new AMapLocation(12, "no location permission"));
            return;
        }
        // the api key goes to the server as the request's app key
        NetworkLocatorParam.getInstance().put("appKey", apiKey);
        // Clamps the long interval to int, e.g. Long.MAX_VALUE becomes Integer.MAX_VALUE; the
        // locator still waits at least its minimum scan interval.
        networkListener.setInterval((int) Math.min(option.interval, Integer.MAX_VALUE));
        networkListener.setOnlayOnline(true);
        // Not single; since the locator first removes any request for this listener, a second call
        // restarts the loop with an immediate scan.
        AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, AmapContext.getWorkLooper());
    }

    private AMapLocation toAMapLocation(AmapLocationNetwork network) {
        if (network == null) {
            return new AMapLocation(4, "no network location for the current cells and access points");
        }
        AMapLocation location = new AMapLocation(0, "success");
        location.latitude = network.getLatitude();
        location.longitude = network.getLongitude();
        location.accuracy = network.getAccuracy();
        location.country = nonNull(network.getCountry());
        location.province = nonNull(network.getProvince());
        location.city = nonNull(network.getCity());
        location.district = nonNull(network.getDistrict());
        location.street = nonNull(network.getStreet());
        location.streetNum = nonNull(network.getStreetNum());
        return location;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Either fine or coarse permission is enough.
     */
    private boolean hasLocationPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so one set or cleared after posting
                // decides who gets the result.
                AMapLocationListener l = listener;
                if (l != null) {
                    l.onLocationChanged(location);
                }
            }
        });
    }
}
