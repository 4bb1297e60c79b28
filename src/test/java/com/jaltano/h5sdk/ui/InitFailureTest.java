package com.jaltano.h5sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.HostLoop;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A failing init answer: the shell shows its own fatal dialog and loads no page. */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt().init.failMsg = "游戏维护中";
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }

    @Test
    public void initProblemShowsTheFatalDialogAndLoadsNoPage() throws Exception {
        GameWebViewActivity game = Robolectric.buildActivity(GameWebViewActivity.class).setup().get();
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, 1234, null);
        waitFor(() -> game.getFragmentManager().findFragmentByTag("permission") != null);
        ShadowDialog.getLatestDialog().findViewById(UIManager.getID(game, BnR.Id.osNextText)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog fatal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏初始化加载失败 , 请尝试重新打开游戏", shadowOf(fatal).getMessage().toString());
        assertEquals("退出游戏", fatal.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(1, PlatformStandIn.get().requests("/api/init").size());
        assertNull(game.gameView.getParent());
        fatal.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }
}
