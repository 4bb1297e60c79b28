package com.jaltano.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.Button;

import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.SplashScreenActivity;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.GameShell;
import com.jaltano.testing.HostLoop;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn standIn = PlatformStandIn.get().pointSdkAt();
        Map<String, Object> update = new HashMap<>();
        update.put("status", "1");
        update.put("link", standIn.pay.apkUrl);
        update.put("msg", "<p>新版本 1.6.9</p>");
        // update_type "0" gives an update that can be put off, so closing it lets init carry on.
        update.put("update_type", "0");
        standIn.init.content.put("update", update);
        Map<String, Object> board = new HashMap<>();
        board.put("status", "1");
        board.put("msg", "<p>停服维护公告</p>");
        board.put("board_type", "0");
        standIn.init.content.put("board", board);
    }

    /**
     * Each round moves the shadow clock 50 ms, so 400 rounds can advance it 20 seconds; after
     * that, HostLoop still waits up to 20 seconds of real time without moving the clock.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 400, 10);
    }

    /** The H5 shell's start as far as init: splash, permission tips, permissions. */
    static GameWebViewActivity launch() throws Exception {
        GameWebViewActivity activity = Robolectric.buildActivity(GameWebViewActivity.class).setup().get();
        // peek leaves the splash request queued, because GameShell.start takes it with getNext to
        // answer it.
        Intent splash = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // GameShell.start answers the splash, clicks next on the permission tips and grants both
        // storage permissions under request code 3809.
        return GameShell.start(activity);
    }

    static Button button(DialogFragment dialog, String id) {
        // BnR.Id holds view names as strings, so each id is resolved through UIManager against the
        // dialog's activity at run time.
        return (Button) dialog.getDialog().findViewById(UIManager.getID(dialog.getActivity(), id));
    }

    @Test
    public void updateDownloadsTheRestOfThePackageAndInstallsItThenTheNoticeFollows() throws Exception {
        PlatformStandIn standIn = PlatformStandIn.get();
        GameWebViewActivity activity = launch();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("updata_dialog") != null);
        DialogFragment update = (DialogFragment) activity.getFragmentManager().findFragmentByTag("updata_dialog");
        // The optional update offers "later" on its close button where the forced one offers to
        // quit.
        assertEquals("下次再说", button(update, BnR.Id.btnClose).getText().toString());

        // A download broken off earlier left the first part of the package.
        File part = new File(activity.getExternalFilesDir("update"), HashUtils.md5(standIn.pay.apkUrl));
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(standIn.pay.apk, 0, 1024 * 1024);
        }
        // Empties the queue of started activities so the install intent is the first one the wait
        // below can find.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the permission request made during the start
        }
        button(update, BnR.Id.btnUpdate).performClick();
        // Peeked, not taken, so the next line can take the same intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package reaches the installer through the app's FileProvider under the update path,
        // not as a file URI.
        assertEquals("content://com.jaltano.h5game.demo.fileProvider/update/" + part.getName(), install.getData().toString());
        // The file ends up equal to the whole package, so the part already on disk was kept and
        // only the rest was fetched.
        assertArrayEquals(standIn.pay.apk, Files.readAllBytes(part.toPath()));
        List<PlatformStandIn.Request> downloads = standIn.requests("/download/game-update.apk");
        // With 1048576 bytes present, the last download asks for bytes from offset 1048575 onward,
        // so the range starts at the last byte already held.
        assertEquals("bytes=" + (1024 * 1024 - 1) + "-", downloads.get(downloads.size() - 1).headers.get("range"));
        // The download's progress dialog is gone once the installer has been started.
        assertNull(activity.getFragmentManager().findFragmentByTag("updata_loading_dialog"));

        // "Later" closes the update; the notice comes next, and closing it ends init.
        button(update, BnR.Id.btnClose).performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("board_dialog") != null);
        // lifeCycle is still 0 while the notice is open and only turns 1 after it is closed.
        assertEquals(0, BnSdkStateManager.getInstance().lifeCycle);
        DialogFragment board = (DialogFragment) activity.getFragmentManager().findFragmentByTag("board_dialog");
        // The notice closes through its ivClose view, which is not a Button, so it is looked up
        // directly and not through button().
        board.getDialog().findViewById(UIManager.getID(activity, BnR.Id.ivClose)).performClick();
        waitFor(() -> BnSdkStateManager.getInstance().lifeCycle == 1);
        waitFor(() -> activity.gameView.getParent() != null);
    }
}
