package com.amap.api.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.amap.location.networklocator.ScanFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import locserver.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class AMapLocationClientTest {

    @Test
    public void startLocationAnswersCode12WithoutPermissionThenAFixWithAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationServer server = ScanFixture.start(app);
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
        AMapLocationClient.setApiKey("test-key");
        AMapLocationClient client = new AMapLocationClient(app);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(250000);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        List<AMapLocation> got = new CopyOnWriteArrayList<>();
        client.setLocationListener(got::add);

        client.startLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, got.get(0).getErrorCode());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        client.startLocation();
        for (int i = 0; i < 500 && got.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        AMapLocation fix = got.get(1);
        assertEquals(0, fix.getErrorCode());
        assertEquals(39.909, fix.getLatitude(), 1e-6);
        assertEquals(116.3978, fix.getLongitude(), 1e-6);
        assertEquals("中国", fix.getCountry());
        assertEquals("北京市", fix.getCity());
        assertEquals("东长安街", fix.getStreet());
        assertEquals("1号", fix.getStreetNum());
    }
}
