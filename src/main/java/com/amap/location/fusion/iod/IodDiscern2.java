/*
 * Classifies the surroundings of each fused location into an integer scene code with a confidence
 * and attaches it to the location. init unpacks the model files, starts the native classifier with
 * four tuning values and, only if that returns 1, creates the detectors and sets started; every
 * other entry point returns early until then. onLocationUpdate picks a result in order: a reliable
 * GPS fix, the satellite detector, then raw measurements or navigation rules, then overrides from
 * the last network location and the target-scene rule. All paths share the iod and iodConfidence
 * fields through updateIod. onLocationIgnored feeds ignored GPS fixes to the detectors and to
 * native code.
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
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.model.ModelLoader;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.support.rtk.EphemerisListener;
import com.amap.location.support.rtk.EphemerisManager;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.location.Location;

import java.io.File;
import java.util.List;

public class IodDiscern2 implements LocationModule.Processor {
    //卫星检测器
    private SatelliteDetector satelliteDetector;
    //GNSS原始观测量检测器
    private MeasurementDetector measurementDetector;
    //网络检测器
    private NetworkTracker networkTracker;

    private boolean ignoreNavi;
    /**
     * Set only after native init returned 1 and cleared by release; it guards every public entry
     * point, because the detectors are null before that.
     */
    private boolean started;
    /**
     * Set by every accepted location and cleared by reset, so reset stops the detectors and clears
     * the result only once per run.
     */
    private boolean running;
    /**
     * Minimum spacing for native detector queries, with 200 ms slack: with 2000, a call within
     * 1800 ms of the last check returns the cached result.
     */
    private int intervalMs = 2000;

    /**
     * Last stored result; -1 means none, and reset restores it. NetworkTracker and the outgoing
     * location both read these two fields.
     */
    private int iod = -1;
    private int iodConfidence = -1;

    private AmapLooper looper;
    private AmapHandler handler;

    private boolean gnssMeasurementEnabled;
    private boolean ignoreHuawei;

    private String targetScene;

    private ModelLoader modelLoader;

    /**
     * Passes each changed ephemeris file path to the native RTK setup; an exception is swallowed
     * and logged as result 0, and an empty path is ignored.
     */
    private EphemerisListener ephemerisListener = new EphemerisListener() {
        @Override
        public void onChange(String path, String action) {
            if (TextUtils.isEmpty(path))
                return;
            int success = 0;
            try {
                success = AmapContext.getNativeAbility().setupRTKnav(path);
            } catch (Throwable e) {
            }
            ALLog.i("IodDiscern2", " Ephemeris filePath:" + path + ", " + action + ", rtkNavOk :" + success);
        }
    };

    public IodDiscern2(int intervalMs, boolean gnssMeasurementEnabled, boolean ignoreHuawei, String targetScene) {
        this.intervalMs = intervalMs;
        this.gnssMeasurementEnabled = gnssMeasurementEnabled;
        this.ignoreHuawei = ignoreHuawei;
        this.targetScene = targetScene;
    }

    /**
     * Always stores the pair, but forwards it to native inset_iod_2_hmm only when out is true.
     * Detector results computed natively are stored with false, while reliable-GPS and rule-based
     * results use true.
     */
    private void updateIod(long time, int iod, int iodConfidence, boolean out) {
        this.iod = iod;
        this.iodConfidence = iodConfidence;
        if(out) {
            AmapContext.getNativeAbility().inset_iod_2_hmm(time, iod, iodConfidence);
        }
    }

    /**
     * Its listener methods are empty: the detector reads satellites by polling getAmapSatellites,
     * and it keeps the listener registered only while running.
     */
    class SatelliteDetector extends Detector {
        private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {
            @Override
            public void onFirstFix(int i) {
            }

            @Override
            public void onSatelliteChanged(int i, float v, List<AmapSatellite> list) {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onStopped() {
            }
        };

        @Override
        public void onStart() {
            AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteListener, looper);
        }

        @Override
        public void onStop() {
            AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteListener);
        }

        @Override
        public void updateLocation(AmapLocation location) {
            this.lastLocation = location;
            this.lastLocationTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        }

        /**
         * Starts the detector lazily on first use. Returns false only when no satellite list
         * exists, and then leaves lastCheckTime unchanged so the next call retries. Inside the
         * throttle window it returns true and leaves the previous stored result in place.
         */
        public boolean updateFromSatellites(long timestamp) {
            start();

            // lastCheckTime starts at 0, so the first call always passes this check.
            if (timestamp - lastCheckTime <= intervalMs - 200) {
                return true;
            }
            // A GPS fix seen through onLocationIgnored that is at most intervalMs old and reliable
            // gives 2/100 directly. That pair is pushed to native, unlike the computed one.
            if (lastLocation != null
                    && timestamp - lastLocationTime <= intervalMs
                    && isReliableGps(lastLocation)) {
                updateIod(timestamp, 2, 100, true);
            } else {
                if (AmapContext.getSignalManager().getGnss().getAmapSatellites() == null) {
                    return false;
                }

                // The -1 defaults stay in place if native getIod writes nothing.
                int[] resArray = new int[]{-1, -1};
                AmapContext.getNativeAbility().getIod(
                        AmapContext.getSignalManager().getGnss().getAmapSatellites(), timestamp, resArray);
                updateIod(timestamp, resArray[0], resArray[1], false);
            }

            lastCheckTime = timestamp;
            return true;
        }
    }

    /**
     * Created only when gnssMeasurementEnabled is true. It uses the same throttle but needs a
     * measurements array with a list at index 0, a clock at index 1, and some earlier GPS fix.
     * That fix's latitude, longitude and altitude are passed as the reference position, whatever
     * its age.
     */
    class MeasurementDetector extends Detector {
        private AmapGnssMeasurementListener measurementListener = new AmapGnssMeasurementListener() {
            @Override
            public void onStatusChanged(int i) {
            }

            @Override
            public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> list, AmapGnssClock clock) {
            }
        };

        @Override
        public void onStart() {
            AmapContext.getSignalManager().getGnss().registerGnssMeasurementsCallback(measurementListener, looper);
        }

        @Override
        public void onStop() {
            AmapContext.getSignalManager().getGnss().unregisterGnssMeasurementsCallback(measurementListener);
        }

        public boolean updateFromMeasurements(long timestamp) {
            start();

            if (timestamp - lastCheckTime <= intervalMs - 200) {
                return true;
            }

            Object[] gnssMeasure = AmapContext.getSignalManager().getGnss().getAmapMeasurements();
            if (gnssMeasure == null || gnssMeasure.length < 2 || lastLocation == null) {
                return false;
            }

            int[] resArray = new int[]{-1, -1};
            AmapContext.getNativeAbility().getIodByRgm((List<AmapGnssMeasurement>)gnssMeasure[0], (AmapGnssClock)gnssMeasure[1], timestamp,
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude(),
                    lastLocation.getAltitude(), resArray);
            updateIod(timestamp, resArray[0], resArray[1], false);

            lastCheckTime = timestamp;
            return true;
        }
    }

    /**
     * Requests network locations while the scene is 0 or 1 and no last network location exists,
     * and stops on a network fix or scene 2. Its listener only increments counters.
     */
    class NetworkTracker {
        private boolean tracking;

        private NetworkLocationListener listener = new NetworkLocationListener(32) {
            @Override
            public void onLocationChanged(AmapLocationNetwork amapLocationNetwork, AmapFps amapFps) {

                if(amapLocationNetwork != null) {
                    UpTunnel.addCount(100824);
                    if(amapLocationNetwork.getLocType() == 1) {
                        UpTunnel.addCount(100825);
                    }
                }
            }
        };

        {
            // Runs at construction, so the interval and setOnlayOnline(false) are in place before
            // any request.
            listener.setInterval(3000);
            listener.setOnlayOnline(false);
        }

        /**
         * The tracking flag makes repeated calls register the listener only once; canTrack can
         * block the start.
         */
        private void startTracking() {
            if (tracking) {
                return;
            }

            if(!canTrack())
                return;

            AmapContext.getNetworkLocator().requestLocationUpdates(listener, false, looper);
            tracking = true;
        }

        private void stopTracking() {
            if (!tracking) {
                return;
            }

            AmapContext.getNetworkLocator().removeUpdates(listener);
            tracking = false;
        }

        /**
         * Requires GNSS enabled, screen on and app in foreground, checked in that order. Each
         * failure increments one counter; the screen and foreground failures share an id.
         */
        private boolean canTrack() {
            if (!AmapContext.getSignalManager().getGnss().isGnssEnable()) {
                UpTunnel.addCount(100832);
                return false;
            }
            if (!AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
                UpTunnel.addCount(100830);
                return false;
            }
            if (!MessageCenter.onForeground()) {
                UpTunnel.addCount(100830);
                return false;
            }
            return true;
        }

        /**
         * Runs after onLocationUpdate has set this.iod. With a last network location present, its
         * semantics and any parkInfo are copied onto this location and tracking is left unchanged.
         * Scene 2 then stops tracking even if it started this same call.
         */
        public void handleLocation(AmapLocation location) {
            if (location instanceof AmapLocationNetwork) {
                stopTracking();
                return;
            }

            Location networkLocation = AmapContext.getNetworkLocator().getLastAmapLocationNetwork();
            if (networkLocation != null) {
                location.setSemantics(networkLocation.getSemantics());
                byte[] parkInfo = (byte[])networkLocation.getOptAttr("parkInfo");
                if (parkInfo != null) {
                    location.putOptAttr("parkInfo", parkInfo);
                }
            } else {
                if (iod == 1 || iod == 0) {
                    startTracking();
                }
            }

            if (iod == 2) {
                stopTracking();
            }
        }
    }

    /**
     * start and stop act only on a change of the running flag, so onStart and onStop run once per
     * transition and callers may repeat them freely.
     */
    abstract class Detector {
        boolean running;
        long lastCheckTime;
        AmapLocation lastLocation;
        long lastLocationTime;

        public void start() {
            if (running) {
                return;
            }

            running = true;
            onStart();
        }

        public void updateLocation(AmapLocation location) {
            lastLocationTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            lastLocation = location;
        }

        public void stop() {
            if (!running) {
                return;
            }

            running = false;
            onStop();
        }

        public abstract void onStart();

        public abstract void onStop();
    }

    /**
     * Returns four defaults, replaced only when the stored string has at least four
     * comma-separated parts; extra parts are ignored. Parsing stops at the first bad number and
     * keeps the earlier writes: "1,2,x,4" yields {1, 2, 28.41, 7.75}.
     */
    private double[] getModelParams() {
        double[] result = new double[]{26.87, 8.56, 28.41, 7.75};
        try {
            String modelSettings = GlobalStorageSync.getString("iod_model_settings", "");
            if (!TextUtils.isEmpty(modelSettings)) {
                String[] param = modelSettings.split(",");
                if (param.length >= 4) {
                    result[0] = Double.parseDouble(param[0]);
                    result[1] = Double.parseDouble(param[1]);
                    result[2] = Double.parseDouble(param[2]);
                    result[3] = Double.parseDouble(param[3]);
                }
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
        return result;
    }

    /**
     * Dereferences the tracker and satellite detector, so it may only run after a successful init;
     * callers check started first.
     */
    private void stopDetectors() {
        networkTracker.stopTracking();
        satelliteDetector.stop();
        if (measurementDetector != null) {
            measurementDetector.stop();
        }
    }

    /**
     * 判断GPS位置是否足够可靠
     */
    private boolean isReliableGps(AmapLocation location) {
        // Needs provider "gps", accuracy at most 10 and speed at least 2.8. A fix is refused when
        // the manufacturer check is true, its subtype is 770 and ignoreHuawei is set.
        return location != null
                && "gps".equals(location.getProvider())
                && location.getAccuracy() <= 10f
                && location.getSpeed() >= 2.8
                && !(ManuUtil.isHuawei() && location.getSubType() == 770 && ignoreHuawei);
    }

    /**
     * Navigation counts only when MessageCenter reports it and the scene is not 7.
     */
    private boolean isNavigating() {
        return MessageCenter.onNavi()
                && MessageCenter.getScene() != 7;
    }

    /**
     * 当前是否在高速或者快速路上
     */
    private boolean isOnMainRoad() {
        // The map-match result must be at most 3000 ms older than wall-clock time. Any of road
        // class 0 to 2, link type 4 or form way 3, 6 or 8 then qualifies. Each
        // getLastLocationMatch call reads the value again.
        return isNavigating()
                && MessageCenter.getLastLocationMatch() != null
                && (AmapContext.getPlatformStatus().getCurrentTimeMillis()
                - MessageCenter.getLastLocationMatch().getLocationUtcTime()) <= 3000L
                && (MessageCenter.getLastLocationMatch().getRoadClass() == 0
                || MessageCenter.getLastLocationMatch().getRoadClass() == 1
                || MessageCenter.getLastLocationMatch().getRoadClass() == 2
                || MessageCenter.getLastLocationMatch().getLinkType() == 4
                || MessageCenter.getLastLocationMatch().getFormWay() == 3
                || MessageCenter.getLastLocationMatch().getFormWay() == 6
                || MessageCenter.getLastLocationMatch().getFormWay() == 8
        );
    }

    private boolean isOnSpecialLink() {
        // Same navigation and 3000 ms freshness test as isOnMainRoad, but only link type 2
        // qualifies.
        return isNavigating()
                && MessageCenter.getLastLocationMatch() != null
                && (AmapContext.getPlatformStatus().getCurrentTimeMillis()
                - MessageCenter.getLastLocationMatch().getLocationUtcTime()) <= 3000L
                && MessageCenter.getLastLocationMatch().getLinkType() == 2;
    }


    @Override
    public void reset() {
        if (!started) {
            return;
        }

        if (!running) {
            return;
        }

        running = false;
        stopDetectors();

        iod = -1;
        iodConfidence = -1;
    }


    @Override
    public void onLocationUpdate(AmapLocation location) {
        if (!started) {
            return;
        }

        if (!AmapLocation.isLocationCorrect(location)) {
            return;
        }
        // Marks the run active so a later reset stops the detectors.
        running = true;

        long ts = AmapContext.getPlatformStatus().getElapsedRealtime();
        String provider = location.getProvider();

        int setScene = -1;
        int setConf = -1;

        // A reliable fix stops the detectors and the network tracker, so no satellite or
        // measurement work runs while such fixes keep arriving.
        if (isReliableGps(location)) {
            updateIod(ts, 2, 100, true);

            stopDetectors();

            setScene = 2;
            setConf = 100;
        } else {
            // This call also starts the satellite detector if it is stopped.
            boolean success = satelliteDetector.updateFromSatellites(ts);
            if (success) {
                // Local copies let the network overrides below change the reported scene
                // attributes while the stored fields keep the detector value.
                int iod = this.iod;
                int iodCon = this.iodConfidence;

                // Satellite data worked, so the measurement detector is stopped and only one
                // detector runs at a time.
                if (measurementDetector != null)
                    measurementDetector.stop();

                // Uses ignoreNavi, which setIgnoreNavi sets. In scene 7 or 4, a weak open-sky
                // result (under 80) while slower than 1.4 m/s is turned into 1 with the marker
                // confidence 104.
                if(ignoreNavi && (MessageCenter.getScene() == 7 || MessageCenter.getScene() == 4)
                    && iod == 2 && iodCon < 80 && location.getSpeed() < 1.4) {
                    iod = 1;
                    iodCon = 104;
                    updateIod(ts, iod, iodCon, true);
                }

                AmapLocationNetwork amapLocationNetwork = AmapContext.getNetworkLocator().getLastAmapLocationNetwork();
                // Applied only for 0 or 1: parkInfo gives 5/70, retype "3" with resubtype "2"
                // gives 3/90, and with "4" gives 4/90; anything else keeps the value.
                if ((iod == 1 || iod == 0) && amapLocationNetwork != null) {
                    String reType = amapLocationNetwork.getRetype();
                    String reSubType = amapLocationNetwork.getResubtype();
                    if (amapLocationNetwork.has("parkInfo")) {
                        iod = 5;
                        iodCon = 70;
                    } else if ("3".equals(reType) && "2".equals(reSubType)) {
                        iod = 3;
                        iodCon = 90;
                    } else if ("3".equals(reType) && "4".equals(reSubType)) {
                        iod = 4;
                        iodCon = 90;
                    }
                }

                setScene = iod;
                setConf = iodCon;
            } else {
                // The -1 pair makes the outgoing attributes -1 and skips the NetworkLocatorParam
                // write at the end.
                if ("gps".equals(provider)) {
                    // GPS辅助但卫星检测失败，不修改场景
                    setScene = -1;
                    setConf = -1;
                } else {
                    int iod;
                    int iodCon;
                    // A measurement result is stored only, not pushed to native; when it fails,
                    // the rules below are tried in order.
                    if (measurementDetector != null && measurementDetector.updateFromMeasurements(ts)) {
                        iod = this.iod;
                        iodCon = this.iodConfidence;
                    } else {
                        // Checked first, so a fresh link type 2 gives 1/101 even when the road
                        // would also count as main road.
                        if (isOnSpecialLink()) {
                            iod = 1;
                            iodCon = 101;
                        } else if (isOnMainRoad()) {
                            iod = 2;
                            iodCon = 102;
                        } else if (isNavigating() && LocationGuarder.getInstance().isOpenSpace()) {
                            iod = 2;
                            iodCon = 103;
                        } else {
                            iod = 1;
                            iodCon = 50;
                        }

                        updateIod(ts, iod, iodCon, true);

                    }


                    AmapLocationNetwork amapLocationNetwork = AmapContext.getNetworkLocator().getLastAmapLocationNetwork();
                    // Unlike the satellite branch, this override applies to any value but 2,
                    // including -1 left by native measurement code.
                    if (iod != 2 && amapLocationNetwork != null) {
                        String reType = amapLocationNetwork.getRetype();
                        String reSubType = amapLocationNetwork.getResubtype();
                        if (amapLocationNetwork.has("parkInfo")) {
                            iod = 5;
                            iodCon = 70;
                        } else if ("3".equals(reType) && "2".equals(reSubType)) {
                            iod = 3;
                            iodCon = 90;
                        } else if ("3".equals(reType) && "4".equals(reSubType)) {
                            iod = 4;
                            iodCon = 90;
                        }
                    }

                    setScene = iod;
                    setConf = iodCon;
                }
            }
        }

        // In the target scene, an open space off special links turns 1 into 0, or into 2 when on a
        // main road while ignoreNavi is false; 105 marks this rule.
        if(setScene == 1 && MessageCenter.matchTargetScene(targetScene) && LocationGuarder.getInstance().isOpenSpace()
                && !isOnSpecialLink()) {
            // The rule result goes into the stored fields and is pushed, unlike the local network
            // overrides.
            int iod = isOnMainRoad() && !ignoreNavi ? 2 : 0;
            int iodCon = 105;
            updateIod(ts, iod, iodCon, true);

            setScene = iod;
            setConf = iodCon;
        }

        // The "scence" and "confidence" attributes carry the reported scene, with 0 written as -1.
        // setIod carries the stored field value: with parkInfo over a stored 1, "scence" is 5 and
        // confidence 70, but the iod stays 1.
        location.putOptAttr("scence", setScene == 0 ? -1 : setScene);
        location.putOptAttr("confidence", setScene == 0 ? -1 : setConf);
        location.setIod(setScene == -1 ? -1 : this.iod);
        location.setIodConfidence(setScene == -1 ? -1 : this.iodConfidence);

        // Broadcast on every accepted update, including -1 values.
        MessageCenter.sendCommand("cmdappiod", this.iod, this.iodConfidence, null);

        networkTracker.handleLocation(location);

        // Stored as "iod,confidence", for example "2,100", only when a scene was decided.
        if(setScene != -1) {
            String iodStr = this.iod + "," + this.iodConfidence;
            NetworkLocatorParam.getInstance().put("iod", iodStr);
        }
    }

    @Override
    public void onNetworkLocation(AmapLocation location, boolean calibrate) {

    }

    @Override
    public void init(AmapLooper looper) {
        this.looper = looper;
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);

        if(HeaderConfig.getProductId() == 8) {
            String iodModel = System.getProperty("user.dir") + File.separator + CloudSdkUtils.getConfig("iod_model_name", "iod_model.zip");
            iodModel = new File(iodModel).getAbsolutePath();
            FileUtils.unZipFolder(iodModel, ".", true);
        }

        String innerPath = FileUtils.getInnerStoragePath() + "/gnss/model/RF";
        // The released model directory is what initIod loads, so a failed release leaves the
        // module not started.
        boolean ret = AmapContext.getPlatformStatus().releaseAssetsFile("model/RF", innerPath);

        if(HeaderConfig.getProductId() == 8) {
            ALLog.d("IodDiscern2", "init release model success: " + ret);
        }

        // Downloaded data is stored only on success and read by getModelParams, which runs just
        // below, so new settings take effect at the next init.
        modelLoader = new ModelLoader(looper, "gnss_cn0_model", "https://models.example/model/get") {
            @Override
            public int getAreaModelId() {
                return 0;
            }

            @Override
            public int getAreaLevel() {
                return 3;
            }

            @Override
            public void parseContext(boolean success, long version, String data) {
                if (success) {
                    GlobalStorageSync.putString("iod_model_settings", data);
                }
            }
        };
        // Requested on every init; the result only lands in storage, so getModelParams below reads
        // what an earlier download saved.
        modelLoader.toDownLoad();

        if(ret) {
            // The model parameters are read from storage here once, so a later change to them
            // needs another init.
            int initRet = AmapContext.getNativeAbility().initIod(innerPath, getModelParams());
            if (initRet == 1) {
                satelliteDetector = new SatelliteDetector();
                networkTracker = new NetworkTracker();
                if (gnssMeasurementEnabled) {
                    measurementDetector = new MeasurementDetector();
                }
                // Registered on the same looper as the signal callbacks and removed only in
                // release.
                EphemerisManager.getInstance().addListener(ephemerisListener, looper);

                started = true;
            } else {
                ALLog.w("IodDiscern2", "init : " + initRet);
            }

            if(HeaderConfig.getProductId() == 8) {
                ALLog.d("IodDiscern2", "init iod success: " + initRet);
            }
        } else {
            ALLog.w("IodDiscern2", "assets is: " + ret);
        }
    }

    @Override
    public void setIgnoreNavi(boolean ignoreNavi) {
        // ignoreNavi gates the slow-speed rule and the main-road choice in onLocationUpdate.
        this.ignoreNavi = ignoreNavi;
    }

    @Override
    public void release() {
        if (!started) {
            return;
        }

        reset();
        EphemerisManager.getInstance().removeListener(ephemerisListener);
        started = false;
    }

    @Override
    public void onLocationIgnored(AmapLocation amapLocation) {
        if (!started) {
            return;
        }

        if (!AmapLocation.isLocationCorrect(amapLocation)) {
            return;
        }
        String provider = amapLocation.getProvider();
        if ("gps".equals(provider)) {
            satelliteDetector.updateLocation(amapLocation);
            if (measurementDetector != null) {
                measurementDetector.updateLocation(amapLocation);
            }

            AmapContext.getNativeAbility().sendChipGps(amapLocation.getLocationUtcTime(), AmapContext.getPlatformStatus().getElapsedRealtime(),
                    amapLocation.getLatitude(), amapLocation.getLongitude(), amapLocation.getAltitude(), amapLocation.getSpeed(), amapLocation.getBearing(), amapLocation.getAccuracy());
        }
    }
}
