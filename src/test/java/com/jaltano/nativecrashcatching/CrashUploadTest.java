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
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {
    private static final String APP_ID = "1001";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void storedJavaCrashIsUploadedAsProtobufAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A crash of the last run, written by the catcher's own writer.
        JavaCrashCatching.getInstance().init(app, APP_ID);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        Method save = JavaCrashCatching.class.getDeclaredMethod("saveCrashInfo2File", Throwable.class);
        save.setAccessible(true);
        save.invoke(JavaCrashCatching.getInstance(), new IllegalStateException("boom in game"));
        File log = new File(Environment.getExternalStorageDirectory(), "jaltano/crashlog/java_crash/" + APP_ID + ".log");
        assertTrue(log.exists());

        server.enqueue(new MockResponse().setBody("{\"ret\":1}"));
        String domain = server.url("").toString().replaceAll("/$", "");
        int[] status = {-1, -1};
        BnCrashLib.getInstance().init(app, CrashInitData.getInstance().setAppId(APP_ID).setBis(CrashInitData.bisType.GNapp)
                .setSdkv("3.3.1.1").setCh("bn").setUid("").setDoMain(domain), (code, msg) -> status[0] = code);
        assertEquals(1, status[0]);
        BnCrashLib.getInstance().doErrStackUpload(APP_ID, (code, msg) -> status[1] = code);
        for (int i = 0; i < 200 && status[1] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(1, status[1]);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        String path = request.getPath();
        assertTrue(path, path.startsWith("/bna1/err?"));
        JaltanoProtoFile.SDK3PushlogErr record = JaltanoProtoFile.SDK3PushlogErr.parseFrom(
                Base64.decode(path.substring("/bna1/err?".length()), Base64.NO_WRAP));
        assertEquals(APP_ID, record.getAppid());
        assertEquals("crasherr", record.getEvent());
        assertEquals("JAVA_CRASH", record.getCls());
        assertEquals("com.jaltano.h5game.demo", record.getPname());
        assertTrue(record.getMsg().contains("boom in game"));
        assertFalse(record.getTs().isEmpty());
        assertFalse(log.exists());
    }
}
