/*
 * Supplies the network locator with its settings: fixed limits, plus values that depend on flags
 * set by callers and on interval values read from cloud config at construction. The navigating
 * flag turns off cloud and sensor use and raises the confidence ratio to 1. Like the indoor flag,
 * it also selects the shorter navigation request interval. The naviMode flag is only reported back
 * by isNaviMode and does not affect other results.
 */
package com.amap.location.fusion.strategy;

import com.amap.location.networklocator.NetworkLocatorStrategy;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

public class SdkLocationStrategy implements NetworkLocatorStrategy {

    private boolean forceOnline = false;
    private boolean sensorEnabled = true;
    private boolean cloudEnabled = true;

    private boolean cloudLocation = true;

    private int cellFreshMs = CELL_FRESH_DEFAULT;
    private static final int CELL_FRESH_DEFAULT = 10 * 1000; // 10s

    private boolean naviMode = false;

    private boolean navigating = false;

    private boolean indoor = false;

    private boolean wifiScanEnabled = false;

    private boolean locationOnline = false;

    private int naviIntervalMs = 5*1000;
    private int noNaviIntervalMs = 20*1000;

    public SdkLocationStrategy(boolean isLocationOnline) {
        locationOnline = isLocationOnline;
        // The "forceOnline" cloud entry supplies only the two request intervals; the forceOnline
        // field itself changes only through setForceOnline.
        JSONObject forceConfig = AmapCloudManager.getInstance().getCloud("forceOnline", new JSONObject());
        loadCloudConfig(forceConfig);

        //读取云端下发的融合策略
        JSONObject config = AmapCloudManager.getInstance().getCloud("sdkLocationStrategy", new JSONObject());
        // optInt keeps the current 10 s value when the key is absent or not a number.
        cellFreshMs = config.optInt("cellFresh", cellFreshMs);
    }

    /**
     * Keys missing from the config leave the 5 s and 20 s defaults; a null config throws inside
     * the try, is swallowed, and leaves both intervals unchanged.
     */
    private void loadCloudConfig(JSONObject cloudConfig) {
        try {
            naviIntervalMs = cloudConfig.optInt("onNavi", naviIntervalMs);
            noNaviIntervalMs = cloudConfig.optInt("noNavi", noNaviIntervalMs);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isCloudEnabled() {
        // Cloud use needs the caller flag, an online location setting given at construction, and
        // no active navigation.
        return cloudEnabled && !navigating && locationOnline;
    }

    @Override
    public void setCloudEnabled(boolean enabled) {
        this.cloudEnabled = enabled;
    }

    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    @Override
    public boolean isSensorEnabled() {
        return sensorEnabled && !navigating;
    }

    public void updateIndoorStatus(boolean indoor) {
        this.indoor = indoor;
        ALLog.i("SdkLocationStrategy", "updateIndoorStatus:" + indoor);
    }

    @Override
    public boolean isCellEnabled() {
        // Cell and Wi-Fi are reported enabled whatever the flags are.
        return true;
    }

    @Override
    public int getCellFreshTime() {
        return cellFreshMs;
    }

    public void setSensorEnabled(boolean enabled) {
        sensorEnabled = enabled;
    }

    @Override
    public int getMinScanInterval() {
        return 1500;
    }

    public void setNaviMode(boolean naviMode) {
        this.naviMode = naviMode;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    @Override
    public boolean isWifiEnabled() {
        return true;
    }

    public void setCloudLocation(boolean useCloud) {
        this.cloudLocation = useCloud;
    }

    @Override
    public boolean isNaviMode() {
        return naviMode;
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public boolean isRetryEnabled() {
        return true;
    }

    @Override
    public long getRetryDelay() {
        return 3000;
    }

    @Override
    public long getMaxCacheAge() {
        // Largest long, so this strategy imposes no finite cache age.
        return Long.MAX_VALUE;
    }

    @Override
    public long getRequestInterval() {
        // Navigating or indoor uses the onNavi value (5 s by default); otherwise the noNavi value
        // (20 s by default) is used.
        return navigating || indoor ? naviIntervalMs : noNaviIntervalMs;
    }

    @Override
    public long getRequestTimeout() {
        return 20000;
    }

    @Override
    public long getScanTimeout() {
        return 12000;
    }

    @Override
    public int getMaxRequestCount() {
        return 360;
    }

    @Override
    public int getRequestCountPeriod() {
        //10个小时
        return 1000 * 60 * 60 * 10;
    }

    @Override
    public double getConfidenceRatio() {
        return navigating ? 1 : 0.618;
    }

    @Override
    public boolean isCloudLocation() {
        return cloudLocation;
    }

    @Override
    public boolean isForceOnline() {
        return forceOnline;
    }

    @Override
    public boolean isProductUploadEnabled() {
        // True only for product ids 2 and 7; collection uses the same test.
        return (HeaderConfig.getProductId() == 2) || (HeaderConfig.getProductId() == 7);
    }

    @Override
    public boolean isProductCollectEnabled() {
        return (HeaderConfig.getProductId() == 2) || (HeaderConfig.getProductId() == 7);
    }

}
