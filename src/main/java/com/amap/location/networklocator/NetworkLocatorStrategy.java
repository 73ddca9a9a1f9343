package com.amap.location.networklocator;

/**
 * Policy the network locator follows: what to scan, how often to ask the server, caching and
 * retries. Times are in ms.
 */
public interface NetworkLocatorStrategy {
    /**
     * The locator checks this before every server request, so setCloudEnabled applies from the
     * next scan.
     */
    boolean isCloudEnabled();

    void setCloudEnabled(boolean enabled);

    boolean isSensorEnabled();

    boolean isCellEnabled();

    int getCellFreshTime();

    int getMinScanInterval();

    boolean isWifiEnabled();

    boolean isNaviMode();

    boolean isCacheEnabled();

    boolean isRetryEnabled();

    long getRetryDelay();

    long getMaxCacheAge();

    long getRequestInterval();

    /**
     * Used as both connect and read timeout of one request, cast to int.
     */
    long getRequestTimeout();

    long getScanTimeout();

    int getMaxRequestCount();

    int getRequestCountPeriod();

    double getConfidenceRatio();

    boolean isCloudLocation();

    boolean isForceOnline();

    boolean isProductUploadEnabled();

    boolean isProductCollectEnabled();
}
