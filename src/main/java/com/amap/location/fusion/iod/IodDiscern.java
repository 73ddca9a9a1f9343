/*
 * Classifies each accepted location into a scene code with a confidence. It draws on a native
 * classifier fed by GNSS satellite status or raw measurements, refines that with the latest
 * network location's type fields, and falls back to navigation map-match state. onLocationUpdate
 * drives the flow: it records the fix, lazily registers the satellite and measurement callbacks
 * and starts network requests when needed. Those callbacks run on the looper and write the shared
 * iod and iodConfidence fields and timestamps, which later updates check for freshness. init must
 * run first, since it supplies the looper that every registration needs and sets initialized only
 * when the native model loads.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.guard.LocationGuarder;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.model.ModelLoader;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.List;

public class IodDiscern implements LocationModule.Processor {
    private AmapLooper looper;
    private boolean initialized = false;

    private boolean networkRequesting = false;
    private boolean satelliteRegistered = false;
    private boolean measurementRegistered = false;

    private AmapLocationNetwork networkLocation;
    private AmapLocation lastLocation;

    /**
     * Latest classifier result, with -1 meaning none. Both listeners, setIod, the freshness checks
     * and reset write it, and onLocationUpdate reads it.
     */
    private int iod = -1;
    private int iodConfidence = -1;
    /**
     * Elapsed-realtime milliseconds. The satellite and measurement times mark the last processed
     * callback, and lastNetworkTime marks when the stored network location arrived. Only
     * lastSatelliteTime is cleared by reset.
     */
    private long lastSatelliteTime;
    private long lastMeasurementTime;
    private long lastNetworkTime;

    /**
     * Throttle period in ms. Callbacks within interval-200 of the previous one are dropped, and
     * results older than interval+3000 count as stale. With 2000, callbacks under 1800 ms apart
     * are skipped and results go stale after 5000 ms.
     */
    private int interval = 2000;
    private boolean measurementEnabled = true;

    /**
     * Counts every non-null result, plus a second counter when locType is 1. It then stores the
     * result with calibrate false, so the network request keeps running.
     */
    private NetworkLocationListener networkListener = new NetworkLocationListener(32) {
        @Override
        public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
            if (location != null) {
                UpTunnel.addCount(100824);
                if (location.getLocType() == 1) {
                    UpTunnel.addCount(100825);
                }
            }
            onNetworkLocation(location, false);
        }
    };

    private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }

        @Override
        public void onSatelliteChanged(int svCount, float cn0Mean, List<AmapSatellite> satellites) {
            if (satellites == null) {
                return;
            }
            long now = AmapContext.getPlatformStatus().getElapsedRealtime();
            // Throttle check; a skipped callback leaves lastSatelliteTime unchanged, so the next
            // one is measured against the last processed one.
            if (now - lastSatelliteTime < interval - 200) {
                return;
            }

            // The native call fills slot 0 with the code and slot 1 with the confidence; a slot it
            // leaves untouched stays -1.
            int[] output = new int[]{-1, -1};
            AmapContext.getNativeAbility().getIod(satellites, now, output);
            // isLocation is false, so callback results are stored but not pushed into the native
            // hmm.
            setIod(now, output[0], output[1], false);

            lastSatelliteTime = now;

            // Codes 0 and 1 want network refinement, so isNetworkFresh starts requests when the
            // stored network location is stale; any other code stops them. The returned flag is
            // not used here.
            if (iod == 1 || iod == 0) {
                isNetworkFresh(lastSatelliteTime);
            } else {
                stopNetworkLocating();
            }

            // A satellite result drops the measurement callback; isMeasurementFresh registers it
            // again the next time a non-gps location reaches that branch.
            unregisterMeasurementCallback();
        }
    };

    private AmapGnssMeasurementListener measurementListener = new AmapGnssMeasurementListener() {
        @Override
        public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> gnssMeasurements, AmapGnssClock clock) {
            if (gnssMeasurements == null) {
                return;
            }
            long now = AmapContext.getPlatformStatus().getElapsedRealtime();
            if (now - lastMeasurementTime < interval - 200) {
                return;
            }

            // The measurement path needs a reference position. Before onLocationUpdate accepts its
            // first location, the callback returns without touching lastMeasurementTime.
            if (lastLocation == null) {
                return;
            }
            int[] output = new int[]{-1, -1};
            AmapContext.getNativeAbility().getIodByRgm(gnssMeasurements, clock, now,
                    lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude(), output);
            setIod(now, output[0], output[1], false);

            lastMeasurementTime = now;

            if (iod == 1 || iod == 0) {
                isNetworkFresh(lastMeasurementTime);
            } else {
                stopNetworkLocating();
            }
        }

        @Override
        public void onStatusChanged(int status) {

        }
    };

    private ModelLoader modelLoader;

    private boolean huaweiFilter;
    private String targetScene;
    private boolean ignoreNavi;

    /**
     * interval is in ms. measurementEnabled gates the measurement branch. huaweiFilter keeps
     * subType 770 fixes out of the fast path on devices matching the ManuUtil check. targetScene
     * goes to MessageCenter.matchTargetScene.
     */
    public IodDiscern(int interval, boolean measurementEnabled, boolean huaweiFilter, String targetScene) {
        this.interval = interval;
        this.measurementEnabled = measurementEnabled;
        this.huaweiFilter = huaweiFilter;
        this.targetScene = targetScene;
    }

    /**
     * Always stores the pair. Only calls from onLocationUpdate pass isLocation true and forward it
     * to the native hmm.
     */
    private void setIod(long now, int iod, int confidence, boolean isLocation) {
        this.iod = iod;
        this.iodConfidence = confidence;
        if (isLocation) {
            AmapContext.getNativeAbility().inset_iod_2_hmm(now, iod, confidence);
        }
    }

    /**
     * Fresh means a stored network location received within 3000 ms of now; for example, now 10000
     * with lastNetworkTime 6500 gives 3500, which is stale. When stale it starts network requests,
     * but only if GNSS is usable.
     */
    private boolean isNetworkFresh(long now) {
        if (now - lastNetworkTime > 3000 || networkLocation == null) {
            if (isGnssUsable()) {
                startNetworkLocating();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the satellite callback as a side effect, so the first location that misses the
     * fast path starts satellite updates.
     */
    private boolean isSatelliteFresh(long now, AmapLocation location) {
        registerSatelliteCallback();

        if (now - lastSatelliteTime <= interval + 3000) {
            return true;
        }
        // A fresh measurement result is kept for the measurement path that reads it next.
        if (now - lastMeasurementTime > interval + 3000) {
            iod = -1;
            iodConfidence = -1;
        }
        return false;
    }

    /**
     * When disabled it returns false without registering or clearing the result. Otherwise it
     * registers the callback, and a stale result clears iod.
     */
    private boolean isMeasurementFresh(long now, AmapLocation location) {
        if (!measurementEnabled) {
            return false;
        }

        registerMeasurementCallback();

        if (now - lastMeasurementTime <= interval + 3000) {
            return true;
        }
        iod = -1;
        iodConfidence = -1;
        return false;
    }

    /**
     * Starts from four defaults and overrides them from the comma-separated stored setting only
     * when it has at least four fields. Extra fields are ignored, and a parse error keeps the
     * fields already replaced; for example, "1,2,x,4" yields {1.0, 2.0, 27.48, 7.97}.
     */
    private double[] getModelParams() {
        double[] result = {27.69, 7.93, 27.48, 7.97};
        String modelParams = null;
        try {
            modelParams = GlobalStorageSync.getString("iod_model_settings", "");
            if (TextUtils.isEmpty(modelParams)) {
                return result;
            }
            String[] params = modelParams.split(",");
            if (params.length >= result.length) {
                result[0] = Double.parseDouble(params[0]);
                result[1] = Double.parseDouble(params[1]);
                result[2] = Double.parseDouble(params[2]);
                result[3] = Double.parseDouble(params[3]);
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
        return result;
    }

    /**
     * All three checks must pass. Screen-off and background share one counter.
     */
    private boolean isGnssUsable() {
        if (!AmapContext.getSignalManager().getGnss().isGnssEnable()) {
            UpTunnel.addCount(100832);
            return false;
        }

        if (!AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
            UpTunnel.addCount(100830);
            return false;
        }

        // 非前台不要定位
        if (!MessageCenter.onForeground()) {
            UpTunnel.addCount(100830);
            return false;
        }

        return true;
    }

    /**
     * networkRequesting makes repeat calls no-ops. Without a looper from init nothing is requested
     * and the flag stays false, so a later call retries. The 3000 ms request interval matches the
     * 3000 ms window in isNetworkFresh.
     */
    private void startNetworkLocating() {
        if (networkRequesting || looper == null) {
            return;
        }
        networkListener.setInterval(3000);
        networkListener.setOnlayOnline(false);
        AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, looper);
        networkRequesting = true;
    }

    /**
     * Only removes updates that were actually requested, so calling it repeatedly is harmless.
     */
    private void stopNetworkLocating() {
        if (networkRequesting) {
            AmapContext.getNetworkLocator().removeUpdates(networkListener);
            networkRequesting = false;
        }
    }

    /**
     * Same guard pattern: registration happens once and is skipped until init has set the looper.
     */
    private void registerSatelliteCallback() {
        if (satelliteRegistered || looper == null) {
            return;
        }
        AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteListener, looper);
        satelliteRegistered = true;
    }

    private void unregisterSatelliteCallback() {
        if (satelliteRegistered) {
            AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteListener);
            satelliteRegistered = false;
        }
    }

    private void registerMeasurementCallback() {
        if (measurementRegistered || looper == null) {
            return;
        }
        AmapContext.getSignalManager().getGnss().registerGnssMeasurementsCallback(measurementListener, looper);
        measurementRegistered = true;
    }

    private void unregisterMeasurementCallback() {
        if (measurementRegistered) {
            AmapContext.getSignalManager().getGnss().unregisterGnssMeasurementsCallback(measurementListener);
            measurementRegistered = false;
        }
    }

    /**
     * Navigation counts only when MessageCenter reports it active and its scene is not 7.
     */
    private boolean isNavigating() {
        return MessageCenter.onNavi() && MessageCenter.getScene() != 7;
    }

    /**
     * Requires navigation and a map-match result whose UTC time is within 3000 ms of the current
     * wall clock. The match must also have road class 0, 1 or 2, link type 4, or form way 3, 6 or
     * 8.
     */
    private boolean isMainRoadMatch() {
        return isNavigating() && MessageCenter.getLastLocationMatch() != null
                && AmapContext.getPlatformStatus().getCurrentTimeMillis() - MessageCenter.getLastLocationMatch().getLocationUtcTime() <= 3000L
                && (MessageCenter.getLastLocationMatch().getRoadClass() == 0 || MessageCenter.getLastLocationMatch().getRoadClass() == 1
                || MessageCenter.getLastLocationMatch().getRoadClass() == 2 || MessageCenter.getLastLocationMatch().getLinkType() == 4
                || MessageCenter.getLastLocationMatch().getFormWay() == 3 || MessageCenter.getLastLocationMatch().getFormWay() == 6
                || MessageCenter.getLastLocationMatch().getFormWay() == 8);
    }

    /**
     * Same recency and navigation requirements as isMainRoadMatch, but only link type 2 qualifies.
     */
    private boolean isRampMatch() {
        return isNavigating() && MessageCenter.getLastLocationMatch() != null
                && AmapContext.getPlatformStatus().getCurrentTimeMillis() - MessageCenter.getLastLocationMatch().getLocationUtcTime() <= 3000L
                && MessageCenter.getLastLocationMatch().getLinkType() == 2;
    }

    /**
     * For product id 8 it first unzips the model archive from the working directory. It then
     * releases the bundled model to inner storage and starts the model download. The native
     * classifier is initialised only when the release succeeds.
     */
    @Override
    public void init(AmapLooper looper) {
        this.looper = looper;
        if (HeaderConfig.getProductId() == 8) {
            //解压模型
            String iodModel = new File(System.getProperty("user.dir") + File.separator + CloudSdkUtils.getConfig("iod_model_name", "iod_model.zip")).getAbsolutePath();
            FileUtils.unZipFolder(iodModel, ".", true);
        }
        String modelPath = FileUtils.getInnerStoragePath() + "/gnss/model/RF";
        boolean assetsStatus = AmapContext.getPlatformStatus().releaseAssetsFile("model/RF", modelPath);
        if (HeaderConfig.getProductId() == 8) {
            ALLog.d("IodDiscern", "init release model success: " + assetsStatus);
        }

        //支持下载动态模型
        modelLoader = new ModelLoader(looper, "gnss_cn0_model", "https://model-data.example/model/get") {
            @Override
            public int getAreaLevel() {
                return 3;
            }

            @Override
            public int getAreaModelId() {
                return 0;
            }

            // Only a successful download stores its raw content under the key getModelParams
            // reads. That read happens only inside init, so content stored afterwards takes effect
            // at a later init.
            @Override
            public void parseContext(boolean success, long versionCode, String context) {
                if (success) {
                    GlobalStorageSync.putString("iod_model_settings", context);
                }
            }
        };
        modelLoader.toDownLoad();

        // initialized becomes true only for status 1. Until then onLocationUpdate and
        // onNetworkLocation return immediately.
        if (assetsStatus) {
            int status = AmapContext.getNativeAbility().initIod(modelPath, getModelParams());
            if (status == 1) {
                initialized = true;
            } else {
                ALLog.w("IodDiscern", "init : " + status);
            }
            if (HeaderConfig.getProductId() == 8) {
                ALLog.d("IodDiscern", "init iod success: " + status);
            }
        } else {
            ALLog.w("IodDiscern", "assets is: " + assetsStatus);
        }
    }

    @Override
    public void setIgnoreNavi(boolean ignoreNavi) {
        this.ignoreNavi = ignoreNavi;
    }

    /**
     * Does not clear initialized or the looper, so later updates can register listeners again.
     */
    @Override
    public void release() {
        reset();
    }

    /**
     * Zeroing lastSatelliteTime lets the next satellite callback pass the throttle at once.
     * Measurement and network times are kept.
     */
    @Override
    public void reset() {
        stopAllListeners();
        iod = -1;
        iodConfidence = -1;
        lastSatelliteTime = 0;
    }

    /**
     * Classifies the location through one of four branches, applies a target-scene override and
     * then publishes the result. Publication goes to the location's attributes, a MessageCenter
     * command and NetworkLocatorParam.
     */
    @Override
    public void onLocationUpdate(AmapLocation location) {
        if (!initialized) {
            return;
        }

        if (!AmapLocation.isLocationCorrect(location)) {
            return;
        }

        lastLocation = location;

        // A network location arriving here is stored and stops the module's own network request,
        // because the main pipeline is already supplying them.
        onNetworkLocation(location, true);

        long now = AmapContext.getPlatformStatus().getElapsedRealtime();

        String provider = location.getProvider();

        if ("gps".equals(provider)) {
            AmapContext.getNativeAbility().sendChipGps(location.getLocationUtcTime(), AmapContext.getPlatformStatus().getElapsedRealtime(),
                    location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getSpeed(),
                    location.getBearing(), location.getAccuracy());
        }

        int scene = -1;
        int confidence = -1;

        // Fast path: for example, a gps fix with accuracy 8 and speed 3.0 gives scene 2 with
        // confidence 100, and all listeners stop. Speed 2.5 falls through to the satellite check.
        if ("gps".equals(provider) && location.getAccuracy() <= 10
                && location.getSpeed() >= 2.8
                && !(ManuUtil.isHuawei() && location.getSubType() == 770 && huaweiFilter)) {
            scene = 2;
            confidence = 100;
            setIod(now, scene, confidence, true);
            stopAllListeners();
        } else if (isSatelliteFresh(now, location)) {
            scene = iod;
            confidence = iodConfidence;
            if (scene == 1 || scene == 0) {
                if (isNetworkFresh(now)) {
                    String retype = networkLocation.getRetype();
                    String resubtype = networkLocation.getResubtype();
                    if (location.has("parkInfo")) {
                        scene = 5;
                        confidence = 70;
                    } else if ("3".equals(retype) && "2".equals(resubtype)) {
                        scene = 3;
                        confidence = 90;
                    } else if ("3".equals(retype) && "4".equals(resubtype)) {
                        scene = 4;
                        confidence = 90;
                    }
                }
            }
        } else if (!"gps".equals(provider)) {
            if (isMeasurementFresh(now, location)) {
                scene = iod;
                confidence = iodConfidence;
            } else {
                if (isRampMatch()) {
                    scene = 1;
                    confidence = 101;
                } else if (isMainRoadMatch()) {
                    scene = 2;
                    confidence = 102;
                } else if (isNavigating() && LocationGuarder.getInstance().isOpenSpace()) {
                    scene = 2;
                    confidence = 103;
                } else {
                    scene = 1;
                    confidence = 50;
                }
                setIod(now, scene, confidence, true);
            }
            // Scene 2 skips network refinement; other scenes get the same refinement as the
            // satellite branch.
            if (scene != 2) {
                if (isNetworkFresh(now)) {
                    String retype = networkLocation.getRetype();
                    String resubtype = networkLocation.getResubtype();
                    if (location.has("parkInfo")) {
                        scene = 5;
                        confidence = 70;
                    } else if ("3".equals(retype) && "2".equals(resubtype)) {
                        scene = 3;
                        confidence = 90;
                    } else if ("3".equals(retype) && "4".equals(resubtype)) {
                        scene = 4;
                        confidence = 90;
                    }
                }
            }
        } else {
            scene = -1;
            confidence = -1;
        }

        // For a scene 1 matching the target scene in open space off a ramp, it forces 2 on a main
        // road with navigation not ignored, else 0. Either way it uses confidence 105 and pushes
        // the result to the hmm.
        if (scene == 1 && MessageCenter.matchTargetScene(targetScene) && LocationGuarder.getInstance().isOpenSpace() && !isRampMatch()) {
            scene = (isMainRoadMatch() && !ignoreNavi) ? 2 : 0;
            confidence = 105;
            setIod(now, scene, confidence, true);
        }

        // Scene 0 is published in the attributes as -1/-1, even though the iod fields still hold 0
        // and its confidence.
        location.putOptAttr("scence", scene == 0 ? -1 : scene);
        location.putOptAttr("confidence", scene == 0 ? -1 : confidence);

        // Reads the iod fields rather than the local scene, so refinements 3, 4 and 5 appear only
        // in the attributes.
        location.setIod(scene == -1 ? -1 : iod);
        location.setIodConfidence(scene == -1 ? -1 : iodConfidence);

        // Sent on every accepted location, whatever the scene.
        MessageCenter.sendCommand("cmdappiod", iod, iodConfidence, null);

        // A non-network fix copies semantics and parkInfo bytes from a network location received
        // within the last 3000 ms.
        if (!(location instanceof AmapLocationNetwork) && networkLocation != null) {
            if (now - lastNetworkTime <= 3000) {
                location.setSemantics(networkLocation.getSemantics());
                byte[] parkInfo = (byte[]) networkLocation.getOptAttr("parkInfo");
                if (parkInfo != null) {
                    location.putOptAttr("parkInfo", parkInfo);
                }
            }
        }

        // Stored as "code,confidence", for example "2,100", and skipped when the scene is -1.
        if (scene != -1) {
            String value = iod + "," + iodConfidence;
            NetworkLocatorParam.getInstance().put("iod", value);
        }
    }

    @Override
    public void onLocationIgnored(AmapLocation location) {

    }

    /**
     * Only AmapLocationNetwork instances are stored, stamped with arrival time rather than fix
     * time. With calibrate true the module's own network request stops.
     */
    @Override
    public void onNetworkLocation(AmapLocation location, boolean calibrate) {
        if (!initialized) {
            return;
        }

        if (location == null) {
            return;
        }

        if (location instanceof AmapLocationNetwork) {
            networkLocation = (AmapLocationNetwork) location;
            lastNetworkTime = AmapContext.getPlatformStatus().getElapsedRealtime();

            if (calibrate) {
                stopNetworkLocating();
            }
        }
    }

    /**
     * Used by the fast path and reset; each step is guarded, so repeated calls are no-ops.
     */
    public void stopAllListeners() {
        stopNetworkLocating();
        unregisterSatelliteCallback();
        unregisterMeasurementCallback();
    }
}
