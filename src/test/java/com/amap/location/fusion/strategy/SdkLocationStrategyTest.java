package com.amap.location.fusion.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.location.networklocator.NetworkLocatorStrategy;
import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.header.HeaderConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkLocationStrategyTest {

    @Test
    public void intervalsComeFromTheCloudSettingsOrTheirDefaults() {
        AmapContext.init(RuntimeEnvironment.getApplication());
        SdkLocationStrategy defaults = new SdkLocationStrategy(true);
        assertEquals(20000, defaults.getRequestInterval());
        assertEquals(10000, defaults.getCellFreshTime());

        AmapCloudManager.getInstance().setCloud("forceOnline", "{\"onNavi\":3000,\"noNavi\":60000}");
        AmapCloudManager.getInstance().setCloud("sdkLocationStrategy", "{\"cellFresh\":4000}");
        HeaderConfig.setProductId(7);
        SdkLocationStrategy strategy = new SdkLocationStrategy(true);
        NetworkLocatorStrategy policy = strategy;
        assertEquals(60000, policy.getRequestInterval());
        assertEquals(4000, policy.getCellFreshTime());
        assertTrue(policy.isCloudEnabled());
        assertEquals(0.618, policy.getConfidenceRatio(), 1e-9);
        assertTrue(policy.isProductUploadEnabled());

        strategy.setNavigating(true);
        assertEquals(3000, policy.getRequestInterval());
        assertFalse(policy.isCloudEnabled());
        assertFalse(policy.isSensorEnabled());
        assertEquals(1.0, policy.getConfidenceRatio(), 1e-9);

        strategy.setNavigating(false);
        strategy.updateIndoorStatus(true);
        assertEquals(3000, policy.getRequestInterval());
        assertFalse(new SdkLocationStrategy(false).isCloudEnabled());
        HeaderConfig.setProductId(0);
        assertFalse(policy.isProductCollectEnabled());
    }
}
