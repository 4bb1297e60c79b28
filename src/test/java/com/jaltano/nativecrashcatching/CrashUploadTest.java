package com.jaltano.nativecrashcatching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.jaltano.nativecrashcatching.bncrash.JavaCrashCatching;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.standin.PlatformStandIn;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {
    /** YH_APP_ID in the manifest: the crash SDK's app id on this route. */
    private static final String APP_ID = "1001";

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
    }

    @Test
    public void storedJavaCrashIsUploadedAsProtobufAndRemoved() throws Exception {
        // The app's start has installed the catcher and initialised the SDK with the statistics domain.
        PlatformStandIn.get().clearRequests();
        Application app = RuntimeEnvironment.getApplication();
        // The log is written under external storage, so the storage state is set to mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // saveCrashInfo2File is private, so reflection is used to reach it and write a crash log
        // without actually crashing.
        Method save = JavaCrashCatching.class.getDeclaredMethod("saveCrashInfo2File", Throwable.class);
        save.setAccessible(true);
        save.invoke(JavaCrashCatching.getInstance(), new IllegalStateException("boom in game"));
        File log = new File(Environment.getExternalStorageDirectory(), "jaltano/crashlog/java_crash/" + APP_ID + ".log");
        assertTrue(log.exists());

        // The one-element array lets the lambda store the callback's code, and -1 means no answer
        // yet, so the loop below stops as soon as the code changes.
        int[] status = {-1};
        BnCrashLib.getInstance().doErrStackUpload(APP_ID, (code, msg) -> status[0] = code);
        for (int i = 0; i < 200 && status[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(1, status[0]);

        List<PlatformStandIn.Request> uploads = PlatformStandIn.get().requests("/bna1/err");
        assertEquals(1, uploads.size());
        assertEquals("GET", uploads.get(0).method);
        JaltanoProtoFile.SDK3PushlogErr record = JaltanoProtoFile.SDK3PushlogErr.parseFrom(
                Base64.decode(uploads.get(0).query, Base64.NO_WRAP));
        assertEquals(APP_ID, record.getAppid());
        assertEquals("crasherr", record.getEvent());
        assertEquals("JAVA_CRASH", record.getCls());
        assertEquals(app.getPackageName(), record.getPname());
        assertTrue(record.getMsg().contains("boom in game"));
        assertFalse(record.getTs().isEmpty());
        assertFalse(log.exists());
    }

    @Test
    public void customErrorEventsAreReportedWithTheAppsData() throws Exception {
        // The count of reports present before sending is the baseline both for the wait and for
        // the slice below.
        List<JaltanoProtoFile.SDK3PushlogErr> received = PlatformStandIn.get().stats.reports("/bna1/err");
        BnBugCrashUtils.uploadEvent("登录-二次验证错误", "java.lang.IllegalStateException: bad token");
        BnBugCrashUtils.uploadPayEvent("支付-下单失败", "no order number");
        for (int i = 0; i < 200 && PlatformStandIn.get().stats.reports("/bna1/err").size() < received.size() + 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        List<JaltanoProtoFile.SDK3PushlogErr> events = PlatformStandIn.get().stats.reports("/bna1/err");
        events = events.subList(received.size(), events.size());
        assertEquals(2, events.size());
        // Sorting by event name puts aiaperr before err, so the order is fixed whichever upload
        // arrives first.
        events.sort(java.util.Comparator.comparing(JaltanoProtoFile.SDK3PushlogErr::getEvent));
        assertEquals("aiaperr", events.get(0).getEvent());
        assertEquals("支付-下单失败", events.get(0).getCls());
        assertEquals("no order number", events.get(0).getMsg());
        JaltanoProtoFile.SDK3PushlogErr event = events.get(1);
        assertEquals("err", event.getEvent());
        assertEquals("登录-二次验证错误", event.getCls());
        assertEquals("java.lang.IllegalStateException: bad token", event.getMsg());
        assertEquals(APP_ID, event.getAppid());
        assertEquals("gnapp", event.getBis());
        assertEquals("bn", event.getCh());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), event.getPname());
        assertFalse(event.getTs().isEmpty());
    }
}
