package com.amap.location.gnss.algo;

/**
 * 外部算法开关与参数
 */
public class AlgoConfig {
    /**
     * Switch of the external algorithm, off by default.
     */
    public static boolean enabled = false;
    /**
     * ms the algorithm may stay unfixed before it is stopped and its data reloaded
     */
    public static long correctTimeout = 60 * 1000;
}
