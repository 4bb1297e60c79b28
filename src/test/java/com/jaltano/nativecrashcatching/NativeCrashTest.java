package com.jaltano.nativecrashcatching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.jaltano.nativecrashcatching.bncrash.NativeCrashCatching;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.jaltano.standin.PlatformStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A native crash in one run of the app (a child JVM that dies of it) is written by bn_crash_log, and the next run's
 * start uploads it. Both runs share one external storage folder, as two starts on a device do.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCrashTest {
    /** Set for the child run: the external storage folder it shares with this one. */
    private static final String CHILD = "bn.crash.storage";
    /**
     * The whole file must match (matches, not find): one record between "@#$---" and "---@#$"
     * lines, signal 11, fault address 0x0, this package; \\$ is a literal dollar sign.
     */
    private static final String RECORD = "@#\\$---\nTime:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nSignal:11 \\(SIGSEGV\\)\n"
            + "Code:\\d+\nFault addr:0x0\nPackage:com\\.jaltano\\.h5game\\.demo\nThread:\\d+\n---@#\\$\n";
    private static Path storage;
    private static String written;
    private static int childExit;

    /** The run that crashes goes first: this run's app starts only after the child has died. */
    @BeforeClass
    public static void crashInAnEarlierRun() throws Exception {
        PlatformStandIn.get().pointSdkAt();
        String shared = System.getProperty(CHILD);
        // The parent makes a fresh folder; the child receives that folder's path through the
        // property.
        storage = shared != null ? Path.of(shared) : Files.createTempDirectory("bn-crash-storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (shared != null) {
            // The child stops here, leaving its test method to crash.
            return;
        }
        Path hsErr = Files.createTempFile("bn-crash-hs-err", ".log");
        // Runs this same class in a new JVM; under Maven Surefire java.class.path can be just its
        // booter jar, so the test class path is preferred.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Drobolectric.usePreinstrumentedJars=false", "-D" + CHILD + "=" + storage,
                "-XX:ErrorFile=" + hsErr, "-XX:-CreateCoredumpOnCrash",
                "org.junit.runner.JUnitCore", NativeCrashTest.class.getName())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Fails if the child has not ended within 120 s.
        assertTrue(child.waitFor(120, TimeUnit.SECONDS));
        childExit = child.exitValue();
        // The JVM's crash report goes to a temp file, deleted here; core dumps are switched off.
        Files.deleteIfExists(hsErr);
        File log = storage.resolve("jaltano/crashlog/native_crash/1001.log").toFile();
        // With no file, written is empty, so the match below fails with it as the message.
        written = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void nativeCrashIsWrittenThenUploadedAtNextStart() throws Exception {
        if (System.getProperty(CHILD) != null) {
            // the child run: its start installed the handlers; it now dies in native code
            NativeCrashCatching.getInstance().die();
            return;
        }
        // A nonzero exit shows that the child died instead of passing.
        assertNotEquals(0, childExit);
        assertTrue(written, written.matches(RECORD));

        // this run's start (BnBugCrashUtils.init) uploaded the record and removed the file
        List<PlatformStandIn.Request> uploads = PlatformStandIn.get().requests("/bna1/err");
        for (int i = 0; i < 200 && uploads.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            uploads = PlatformStandIn.get().requests("/bna1/err");
        }
        assertEquals(1, uploads.size());
        JaltanoProtoFile.SDK3PushlogErr record = JaltanoProtoFile.SDK3PushlogErr.parseFrom(
                Base64.decode(uploads.get(0).query, Base64.NO_WRAP));
        assertEquals("NATIVE_CRASH", record.getCls());
        assertEquals("crasherr", record.getEvent());
        assertEquals("1001", record.getAppid());
        // The uploaded message is the file's text exactly, byte for byte.
        assertEquals(written, record.getMsg());
        assertFalse(record.getTs().isEmpty());
        // Removal can lag behind the upload, so the file's absence is polled for up to 100 rounds.
        for (int i = 0; i < 100 && storage.resolve("jaltano/crashlog/native_crash/1001.log").toFile().exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertFalse(storage.resolve("jaltano/crashlog/native_crash/1001.log").toFile().exists());
    }
}
