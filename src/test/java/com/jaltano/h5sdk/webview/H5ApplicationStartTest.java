package com.jaltano.h5sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jaltano.sdk.statistics.Report;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.standin.PlatformStandIn;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H5ApplicationStartTest {

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
    }

    @Test
    public void startLoadsManifestDataReportsOpenOnBnRouteAndStartsX5Service() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SdkManager.getInstance().checkUpManifestData());
        // no yhsdk/config/yh_sdk_config.json ships, so the shell stays on the BN route
        assertFalse(SdkManager.getInstance().isFx());

        List<Report.OpenGameReport> opens = PlatformStandIn.get().stats.reports("/bna1/open");
        // Polls up to 200 times, each advancing the main looper by 50 ms and sleeping 10 ms of
        // real time so background senders can deliver, which comes to at most 10 s of looper time
        // and about 2 s of wall time.
        for (int i = 0; i < 200 && opens.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            opens = PlatformStandIn.get().stats.reports("/bna1/open");
        }
        assertEquals("1001", opens.get(0).getAppId());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(H5Application.AdvanceLoadX5Service.class.getName(), service.getComponent().getClassName());
    }
}
