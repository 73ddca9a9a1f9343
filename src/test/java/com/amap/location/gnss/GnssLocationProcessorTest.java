package com.amap.location.gnss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.gnss.algo.AlgoConfig;
import com.amap.location.gnss.algo.GnssAlgorithm;
import com.amap.location.handler.AndroidLooper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GnssLocationProcessorTest {

    @Test
    public void gateAnswersThroughItsStates() throws Exception {
        AmapContext.init(RuntimeEnvironment.getApplication());
        HttpServer server = TestSupport.serve(Map.of(
                "/algo/regions", "[{\"key\":\"sh\",\"rect\":\"31.5,30.7,120.8,122.1\"},"
                        + "{\"key\":\"wh\",\"rect\":\"31.0,30.0,113.7,115.1\"}]",
                "/algo/data?region=sh", "{\"base\":\"sh,31.2,121.5\",\"extra\":\"0.12,-0.3,0.05\",\"report\":\"sh-v1\"}",
                "/algo/data?region=wh", "{\"base\":\"wh,30.6,114.3\",\"extra\":\"none\",\"report\":\"wh-v1\"}"));
        GnssLocationProcessor processor = new GnssLocationProcessor(new AndroidLooper(Looper.getMainLooper()),
                new GnssAlgoCallback() {
                    public void onNetworkLocation(AmapLocationNetwork location) {
                    }

                    public void onAlgorithmStart(int type, GnssAlgorithm algorithm) {
                    }

                    public void onAlgorithmStop(int type) {
                    }
                });
        AmapLocation in = GnssRestrictorTest.fix(new AmapLocation("gps"), 31.2, 121.5);

        AlgoConfig.enabled = false;
        assertEquals(2, processor.filterLocation(in));
        AlgoConfig.enabled = true;
        shadowOf(Looper.getMainLooper()).idle();                  // region index downloaded
        assertEquals(2, processor.filterLocation(GnssRestrictorTest.fix(new AmapLocation("gps"), 39.9, 116.4)));
        assertEquals(3, processor.filterLocation(in));            // region data still on its way
        assertEquals(0, in.getSubType());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, processor.filterLocation(in));            // the algorithm fixed on the data
        assertEquals(772, in.getSubType());
        List<byte[]> blocks = TestSupport.blocks(100772);
        assertEquals("sh-v1", new String(blocks.get(blocks.size() - 1)));

        // Into wh, whose data the algorithm rejects: the running algorithm stops, and wh never fixes.
        AmapLocation wh = GnssRestrictorTest.fix(new AmapLocation("gps"), 30.6, 114.3);
        assertEquals(2, processor.filterLocation(wh));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, processor.filterLocation(wh));
        assertEquals(0, wh.getSubType());
        assertEquals(blocks.size(), TestSupport.blocks(100772).size());
        server.stop(0);
    }
}
