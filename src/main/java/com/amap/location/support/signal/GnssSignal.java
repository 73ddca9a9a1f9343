/*
 * Wraps each listener in a platform GnssStatus.Callback or GnssMeasurementsEvent.Callback,
 * registers it with LocationManager and keeps the pair in a map. The map both blocks double
 * registration and lets unregister find the platform callback. Callbacks convert platform objects
 * into AmapSatellite, AmapGnssMeasurement and AmapGnssClock, store the latest result in volatile
 * fields, and then call the listener. These fields are shared by all registered listeners, so a
 * poll returns whatever the most recent callback stored.
 */
package com.amap.location.support.signal;

import android.content.Context;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.location.handler.AndroidLooper;
import com.amap.location.platform.ApplicationHolder;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GNSS status and raw measurements from LocationManager, delivered on the looper given at
 * registration (the main looper for a looper that is not an AndroidLooper). The latest satellites
 * and measurements are kept for polling.
 */
public class GnssSignal {

    /**
     * A listener is put into these maps only after the platform registration returns true.
     */
    private final Map<AmapSatelliteStatusListener, GnssStatus.Callback> statusCallbacks = new ConcurrentHashMap<>();
    private final Map<AmapGnssMeasurementListener, GnssMeasurementsEvent.Callback> measurementCallbacks = new ConcurrentHashMap<>();
    /**
     * Volatile so a polling thread sees the list reference written on the callback thread. Each
     * status report stores a new list instead of changing the old one.
     */
    private volatile List<AmapSatellite> satellites;
    /**
     * Index 0 holds the measurement list and index 1 the clock.
     */
    private volatile Object[] measurements;

    private static LocationManager locationManager() {
        return (LocationManager) ApplicationHolder.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Falls back to the main looper when the looper is not an AndroidLooper or has no Android
     * looper behind it. Each registration gets a new Handler.
     */
    private static Handler handlerOf(AmapLooper looper) {
        Looper real = looper instanceof AndroidLooper ? ((AndroidLooper) looper).getAndroidLooper() : null;
        return new Handler(real != null ? real : Looper.getMainLooper());
    }

    /**
     * A missing LocationManager reads as disabled.
     */
    public boolean isGnssEnable() {
        LocationManager lm = locationManager();
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The satellites of the latest status report, or null before the first.
     */
    public List<AmapSatellite> getAmapSatellites() {
        return satellites;
    }

    /**
     * {List&lt;AmapGnssMeasurement&gt;, AmapGnssClock} of the latest event, or null before the first.
     */
    public Object[] getAmapMeasurements() {
        return measurements;
    }

    public void registerSatelliteStatusCallback(final AmapSatelliteStatusListener listener, AmapLooper looper) {
        // A second registration of the same listener is ignored, even with a different looper.
        if (listener == null || statusCallbacks.containsKey(listener)) {
            return;
        }
        // onStarted, onStopped and onFirstFix are forwarded unchanged to the listener.
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                listener.onStarted();
            }

            @Override
            public void onStopped() {
                listener.onStopped();
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                listener.onFirstFix(ttffMillis);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                List<AmapSatellite> list = toSatellites(status);
                satellites = list;
                // Mean carrier-to-noise density of the report. For example, Cn0 values 30, 40 and
                // 35 sum to 105, and 105 / 3 gives 35. An empty report passes 0 instead of
                // computing 0/0.
                float sum = 0;
                for (AmapSatellite s : list) {
                    sum += s.getCn0();
                }
                listener.onSatelliteChanged(list.size(), list.isEmpty() ? 0 : sum / list.size(), list);
            }
        };
        try {
            // When registration returns false the listener is not stored, so a later register call
            // for it tries again.
            if (locationManager().registerGnssStatusCallback(callback, handlerOf(looper))) {
                statusCallbacks.put(listener, callback);
            }
        } catch (SecurityException e) {
            ALLog.e("GnssSignal", e);
        }
    }

    public void unregisterSatelliteStatusCallback(AmapSatelliteStatusListener listener) {
        // An unknown or null listener gives no callback, and nothing is unregistered.
        GnssStatus.Callback callback = listener == null ? null : statusCallbacks.remove(listener);
        if (callback != null) {
            locationManager().unregisterGnssStatusCallback(callback);
        }
    }

    public void registerGnssMeasurementsCallback(final AmapGnssMeasurementListener listener, AmapLooper looper) {
        if (listener == null || measurementCallbacks.containsKey(listener)) {
            return;
        }
        GnssMeasurementsEvent.Callback callback = new GnssMeasurementsEvent.Callback() {
            @Override
            public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
                List<AmapGnssMeasurement> list = new ArrayList<>();
                for (GnssMeasurement m : event.getMeasurements()) {
                    list.add(toMeasurement(m));
                }
                AmapGnssClock clock = toClock(event.getClock());
                // The list and the clock are replaced together in one array write, so a poller
                // never pairs one event's list with another event's clock.
                measurements = new Object[]{list, clock};
                listener.onGnssMeasurementsReceived(list, clock);
            }

            @Override
            public void onStatusChanged(int status) {
                // The measurement status code from the platform is passed through as is.
                listener.onStatusChanged(status);
            }
        };
        try {
            if (locationManager().registerGnssMeasurementsCallback(callback, handlerOf(looper))) {
                measurementCallbacks.put(listener, callback);
            }
        } catch (SecurityException e) {
            ALLog.e("GnssSignal", e);
        }
    }

    public void unregisterGnssMeasurementsCallback(AmapGnssMeasurementListener listener) {
        GnssMeasurementsEvent.Callback callback = listener == null ? null : measurementCallbacks.remove(listener);
        if (callback != null) {
            locationManager().unregisterGnssMeasurementsCallback(callback);
        }
    }

    static List<AmapSatellite> toSatellites(GnssStatus status) {
        List<AmapSatellite> list = new ArrayList<>();
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            // Carrier frequency exists only from API 26, and it is 0 when the platform lacks it or
            // does not report it.
            float freq = Build.VERSION.SDK_INT >= 26 && status.hasCarrierFrequencyHz(i) ? status.getCarrierFrequencyHz(i) : 0;
            list.add(new AmapSatellite(status.getSvid(i), status.getConstellationType(i), status.getCn0DbHz(i),
                    status.getElevationDegrees(i), status.getAzimuthDegrees(i), status.usedInFix(i),
                    status.hasEphemerisData(i), status.hasAlmanacData(i), freq));
        }
        return list;
    }

    /**
     * Some getters used here are deprecated on newer platforms. Optional values are copied only
     * when their has-method is true. Otherwise the field keeps the default of AmapGnssMeasurement.
     */
    @SuppressWarnings("deprecation")
    static AmapGnssMeasurement toMeasurement(GnssMeasurement g) {
        AmapGnssMeasurement m = new AmapGnssMeasurement();
        m.accumulatedDeltaRangeState = g.getAccumulatedDeltaRangeState();
        m.accumulatedDeltaRangeMeters = g.getAccumulatedDeltaRangeMeters();
        m.accumulatedDeltaRangeUncertaintyMeters = g.getAccumulatedDeltaRangeUncertaintyMeters();
        // The automatic gain control level exists only from API 26.
        if (Build.VERSION.SDK_INT >= 26 && g.hasAutomaticGainControlLevelDb()) {
            m.automaticGainControlLevelDb = g.getAutomaticGainControlLevelDb();
        }
        if (g.hasCarrierFrequencyHz()) {
            m.carrierFrequencyHz = g.getCarrierFrequencyHz();
        }
        if (g.hasCarrierCycles()) {
            m.carrierCycles = g.getCarrierCycles();
        }
        if (g.hasCarrierPhase()) {
            m.carrierPhase = g.getCarrierPhase();
        }
        if (g.hasCarrierPhaseUncertainty()) {
            m.carrierPhaseUncertainty = g.getCarrierPhaseUncertainty();
        }
        m.cn0DbHz = g.getCn0DbHz();
        m.constellationType = g.getConstellationType();
        m.multipathIndicator = g.getMultipathIndicator();
        m.pseudorangeRateMetersPerSecond = g.getPseudorangeRateMetersPerSecond();
        m.pseudorangeRateUncertaintyMetersPerSecond = g.getPseudorangeRateUncertaintyMetersPerSecond();
        m.receivedSvTimeNanos = g.getReceivedSvTimeNanos();
        m.receivedSvTimeUncertaintyNanos = g.getReceivedSvTimeUncertaintyNanos();
        if (g.hasSnrInDb()) {
            m.snrInDb = g.getSnrInDb();
        }
        m.state = g.getState();
        m.svid = g.getSvid();
        m.timeOffsetNanos = g.getTimeOffsetNanos();
        return m;
    }

    /**
     * Follows the same pattern as toMeasurement: optional clock values are copied only when
     * present. The hardware clock discontinuity count and timeNanos are always copied.
     */
    static AmapGnssClock toClock(GnssClock g) {
        AmapGnssClock c = new AmapGnssClock();
        if (g.hasBiasNanos()) {
            c.biasNanos = g.getBiasNanos();
        }
        if (g.hasBiasUncertaintyNanos()) {
            c.biasUncertaintyNanos = g.getBiasUncertaintyNanos();
        }
        if (g.hasDriftNanosPerSecond()) {
            c.driftNanosPerSecond = g.getDriftNanosPerSecond();
        }
        if (g.hasDriftUncertaintyNanosPerSecond()) {
            c.driftUncertaintyNanosPerSecond = g.getDriftUncertaintyNanosPerSecond();
        }
        if (g.hasFullBiasNanos()) {
            c.fullBiasNanos = g.getFullBiasNanos();
        }
        c.hardwareClockDiscontinuityCount = g.getHardwareClockDiscontinuityCount();
        if (g.hasLeapSecond()) {
            c.leapSecond = g.getLeapSecond();
        }
        c.timeNanos = g.getTimeNanos();
        if (g.hasTimeUncertaintyNanos()) {
            c.timeUncertaintyNanos = g.getTimeUncertaintyNanos();
        }
        // The elapsed-realtime fields of the clock exist only from API 29.
        if (Build.VERSION.SDK_INT >= 29 && g.hasElapsedRealtimeNanos()) {
            c.elapsedRealtimeNanos = g.getElapsedRealtimeNanos();
        }
        if (Build.VERSION.SDK_INT >= 29 && g.hasElapsedRealtimeUncertaintyNanos()) {
            c.elapsedRealtimeUncertaintyNanos = g.getElapsedRealtimeUncertaintyNanos();
        }
        return c;
    }
}
