/*
 * Starts the game activity through GameShell with red packets turned on in PlatformStandIn's init
 * response. It then checks the emulator block: the dialog's message and right-button label, that
 * its left button leaves the dialog showing after two seconds of looper time, and that gameView
 * never gets a parent.
 */
package com.jaltano.bn.bnfloat;

import static com.jaltano.testing.GameShell.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;
import com.jaltano.testing.GameShell;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Red packets on an emulator (Robolectric's device has no dialer): the game is stopped before it starts. */
@RunWith(RobolectricTestRunner.class)
public class EmulatorBlockTest {
    private static GameWebViewActivity activity;

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
        // Set in class setup so the init content already carries it when the activity starts.
        PlatformStandIn.get().init.content.put("is_open_redpack", 1);
    }

    @Test
    public void withRedPacketsOnAnEmulatorOnlyTheExitDialogShowsAndTheGameNeverStarts() throws Exception {
        activity = GameShell.start(Robolectric.buildActivity(GameWebViewActivity.class).setup().get());

        // waitFor polls until a dialog is both created and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("当前游戏不支持模拟器环境下运行，请在真实手机环境下进行游玩。",
                ((TextView) exit.findViewById(UIManager.getID(activity, BnR.Id.yhTvContent))).getText().toString());
        assertEquals("退出游戏", ((TextView) exit.findViewById(UIManager.getID(activity, BnR.Id.btnRight))).getText().toString());
        // The left button does not dismiss the dialog, and gameView has no parent, so the game
        // page was never attached.
        exit.findViewById(UIManager.getID(activity, BnR.Id.btnLeft)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(exit.isShowing());
        assertNull(activity.gameView.getParent());
    }
}
