/*
 * Decides, for each fix passed to filterLocation, whether the external GNSS algorithm's output
 * applies, and returns 1, 2 or 3 as the method's doc comment describes. The first call that passes
 * every gate runs start(), which loads the AlgoDataManager data into the algorithm. The algorithm
 * then reports its state through the listener set in the constructor, and that listener updates
 * the shared fixed flag and stateTimeMillis or calls stop(). While the data is not network ready,
 * network location updates are requested, and correct fixes are forwarded to the GnssAlgoCallback.
 * stop() undoes start(): it notifies the callback and removes the network updates.
 */
package com.amap.location.gnss;

import com.amap.location.gnss.algo.AlgoResultListener;
import com.amap.location.gnss.algo.data.AlgoReporter;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

public class GnssLocationProcessor {

    private boolean started = false;
    /**
     * Set to the current time by start() and whenever result 1 arrives while fixed. A value of 0,
     * written when checkLocation fails, turns off the timeout check in filterLocation.
     */
    private long stateTimeMillis;

    /**
     * Keeps requestLocationUpdates to a single registration until stopNetworkLocation clears it.
     */
    private boolean networkRequested = false;

    private com.amap.location.gnss.algo.GnssAlgorithm algorithm = new com.amap.location.gnss.algo.GnssAlgorithm();
    private GnssAlgoCallback callback;

    private AmapHandler handler;
    private com.amap.location.gnss.algo.data.AlgoDataManager algoDataManager;

    private String deviceKey = "";
    private AlgoReporter reporter;
    /**
     * Set only by algorithm result 2. Cleared by result 1, start() and stop(). It controls the
     * subtype rewrite, the report and return value 1.
     */
    private boolean fixed = false;

    /**
     * Forwards a fix only when it is non-null, isCorrect() holds and a callback exists. Other
     * fixes are dropped.
     */
    private NetworkLocationListener networkListener = new NetworkLocationListener(64) {

        @Override
        public void onLocationChanged(AmapLocationNetwork amapLocation, AmapFps fps) {

            if (amapLocation != null && amapLocation.isCorrect() && callback != null) {
                callback.onNetworkLocation(amapLocation);
            }
        }
    };

    public GnssLocationProcessor(AmapLooper looper, GnssAlgoCallback cb) {

        // Network updates arrive on this handler's looper, and the reporter is built on the same
        // handler.
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);

        this.callback = cb;

        algoDataManager = new com.amap.location.gnss.algo.data.AlgoDataManager(looper);

        reporter = new AlgoReporter(handler);

        algorithm.setListener(new AlgoResultListener() {

            @Override
            public void onResult(int result, AmapLocation location) {
                // With result 1, leaving fixed restamps the time; for example, fixed at 10000 ms
                // and result 1 at 15000 ms sets stateTimeMillis to 15000. Result 3 reloads the
                // data and then falls through to stop. Result 4 only stops. Any other value is
                // ignored.
                switch (result) {
                    case 1:
                        if (fixed) {
                            stateTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                        }
                        fixed = false;
                        break;
                    case 2:
                        fixed = true;
                        break;
                    case 3:
                        algoDataManager.reload(true);
                        // falls through
                    case 4:
                        stop();
                        break;
                }
            }
        });

        // Worked out once. deviceKey stays empty when either the model or the brand is empty.
        loadDeviceKey();
    }

    private void start() {


        // Runs once per start/stop cycle, so the three loads happen in this order only on the
        // first call after a stop.
        if (!started) {

            started = true;
            fixed = false;
            stateTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();


            algorithm.load(algoDataManager.getData().baseData);
            algorithm.load(algoDataManager.getData().extraData);
            algorithm.load(algoDataManager.getData().regionKey);

            if (null != callback) {

                callback.onAlgorithmStart(0, algorithm);
            }
        }
    }

    private void stop() {
        if (started) {
            if (null != callback) {
                callback.onAlgorithmStop(0);
            }
            fixed = false;
            stopNetworkLocation();
        }
        // Cleared even when the processor was not started, so stop() can be called at any time.
        started = false;
    }

    private void loadDeviceKey() {
        String deviceModel = HeaderConfig.getDeviceMode();
        String brand = HeaderConfig.getBrand();
        if (!TextUtils.isEmpty(deviceModel) && !TextUtils.isEmpty(brand)) {
            // Only spaces are replaced. For example, brand "Acme" and model "Foo Bar 2" give
            // "acme.foo-bar-2".
            deviceModel = deviceModel.replaceAll(" ", "-");
            deviceModel = deviceModel.toLowerCase();
            deviceKey = brand.toLowerCase() + "." + deviceModel;
        }
    }

    private void startNetworkLocation(){
        if (!networkRequested && handler != null) {
            networkListener.setInterval(3000);
            networkListener.setOnlayOnline(true);
            AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, handler.getLooper());
            networkRequested = true;
        }
    }
    private void stopNetworkLocation(){
        if (networkRequested) {
            AmapContext.getNetworkLocator().removeUpdates(networkListener);
        }
        networkRequested = false;
    }
    /**
     * @return 1:外部算法出定位结果,会改一部分定位信息 2:无影响 3:外部算法没有出定位，请求联网定位
     */
    public int filterLocation(AmapLocation location) {

        // When the feature is disabled or the system version is below 26, every fix passes through
        // unchanged.
        if (!com.amap.location.gnss.algo.AlgoConfig.enabled || HeaderConfig.getSystemVersionInt() < 26) {
            return 2;
        }

        if (location == null) {
            return 2;
        }

        // stateTimeMillis is zeroed before stop() so the timeout check below stays off until
        // start() restamps it.
        if (!algoDataManager.checkLocation(location)) {
            stateTimeMillis = 0;
            stop();
            return 2;
        }

        // For example, region key "r1" with device key "acme.x" gives "r1.acme.x". An empty
        // deviceKey leaves a trailing dot.
        String axis = algoDataManager.getData().regionKey + "." + deviceKey;

        reporter.update(algoDataManager.getData().regionKey, axis);

        if (!reporter.isAvailable()) {
            return 2;
        }

        // For example, with a stamp of 10000 the check fires once the current time passes 10000
        // plus correctTimeout. It then stops, reloads and leaves the fix unchanged.
        if (!fixed && stateTimeMillis != 0 &&  ((AmapContext.getPlatformStatus().getCurrentTimeMillis() - stateTimeMillis) > com.amap.location.gnss.algo.AlgoConfig.correctTimeout)){//说明算法状态一直为CORRECT
            stop();//清除开关
            algoDataManager.reload(true);//更新并加载数据
            return 2;
        }

        // start() is reached only after every gate above has passed, and it does nothing if
        // already started.
        start();

        //external
        if (fixed) {
            int subType = location.getSubType();
            // This changes the caller's location object in place. Subtype 768 is left as it is.
            if (subType != 768) {
                location.setSubType(772);
            }
        }

        //请求网络定位
        if (!algoDataManager.getData().networkReady) {
            // Returns 3 before any report is made, even when fixed, until the data becomes network
            // ready.
            startNetworkLocation();
            return 3;
        }

        if (fixed && algoDataManager.getData() != null) {
            // Sent on every fixed result that gets this far.
            UpTunnel.reportBlockData(100772, algoDataManager.getData().reportInfo.getBytes());
        }

        if (fixed) {
            return 1;
        }

        // Started and network ready, but the algorithm has not fixed.
        return 3;

    }
}
