package com.amap.location.support.app;

/**
 * Lifecycle of a library module.
 */
public interface IModule {
    void init();

    void release();

    void start();

    boolean isRunning();

    void stop();
}
