package com.jaltano.sdk.ui;

import static com.jaltano.sdk.ui.UpdateDownloadTest.button;
import static com.jaltano.sdk.ui.UpdateDownloadTest.launch;
import static com.jaltano.sdk.ui.UpdateDownloadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.KeyEvent;

import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.sdk.BnR;
import com.jaltano.standin.PlatformStandIn;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn standIn = PlatformStandIn.get().pointSdkAt();
        Map<String, Object> update = new HashMap<>();
        update.put("status", "1");
        update.put("link", standIn.pay.apkUrl);
        // update_type "1" gives the forced dialog; UpdateDownloadTest uses "0" for the kind that
        // can be put off.
        update.put("update_type", "1");
        standIn.init.content.put("update", update);
        Map<String, Object> board = new HashMap<>();
        board.put("status", "1");
        board.put("msg", "<p>公告</p>");
        board.put("board_type", "0");
        standIn.init.content.put("board", board);
    }

    @Test
    public void aForcedUpdateCannotBeSkippedAndRefusingItEndsTheGame() throws Exception {
        GameWebViewActivity activity = launch();
        // The init answer comes back on the SDK's threads, so the dialog shows only after waitFor
        // has turned the main looper.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("updata_dialog") != null);
        DialogFragment update = (DialogFragment) activity.getFragmentManager().findFragmentByTag("updata_dialog");
        // A forced update labels its close button as leaving the game, not as postponing.
        assertEquals("退出游戏", button(update, BnR.Id.btnClose).getText().toString());

        // Both halves of the back press are sent, because an Android dialog acts on back only when
        // the key is released.
        update.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Back must leave a forced update on screen.
        assertTrue(update.getDialog().isShowing());

        // The system reports the game's task with this one activity. Refusing ends the game: the activity finishes
        // and init goes no further (no notice, no game page). The process exit queued half a second later is left
        // unrun: the clock is not moved on.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        button(update, BnR.Id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(activity.getFragmentManager().findFragmentByTag("board_dialog"));
        assertNull(activity.gameView.getParent());
    }
}
