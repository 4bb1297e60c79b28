package com.jaltano.h5sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.GameShell;
import com.jaltano.testing.HostLoop;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A failing init answer: the shell shows its own fatal dialog and loads no page. */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {

    @BeforeClass
    public static void pointAtStandIn() {
        // The failure message is set before any activity starts, so the first init answer already
        // carries it.
        PlatformStandIn.get().pointSdkAt().init.failMsg = "游戏维护中";
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }

    @Test
    public void initProblemShowsTheFatalDialogAndLoadsNoPage() throws Exception {
        GameWebViewActivity game = GameShell.start(Robolectric.buildActivity(GameWebViewActivity.class).setup().get());

        // While init is pending, the latest alert is a progress dialog, and the fatal alert
        // replaces it once the failure answer arrives.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog fatal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏初始化加载失败 , 请尝试重新打开游戏", shadowOf(fatal).getMessage().toString());
        assertEquals("退出游戏", fatal.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(1, PlatformStandIn.get().requests("/api/init").size());
        // A null parent shows the game view was never attached to the layout.
        assertNull(game.gameView.getParent());
        fatal.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }
}
