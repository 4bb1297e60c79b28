package com.jaltano.h5sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRefusedTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }

    @Test
    public void refusedPermissionBlocksInitUntilTheRetryIsGranted() throws Exception {
        GameWebViewActivity game = Robolectric.buildActivity(GameWebViewActivity.class).setup().get();
        // Answering the first activity started for a result, with request code 1234 and no intent,
        // lets the start go on to the permission fragment awaited below.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, 1234, null);
        waitFor(() -> game.getFragmentManager().findFragmentByTag("permission") != null);
        // Clicking osNextText in the permission dialog leads to the permission request read back
        // below.
        ShadowDialog.getLatestDialog().findViewById(UIManager.getID(game, BnR.Id.osNextText)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the player allows reading but refuses writing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // The shadow keeps the last request, and its request code is passed back so the result
        // matches that request.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // Results are fed by hand: the activity sees only the arrays passed here, and the grant
        // made on the shadow application above.
        game.onRequestPermissionsResult(asked.requestCode, new String[]{WRITE, READ},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取权限失败", shadowOf(refused).getTitle().toString());
        assertEquals("重新获取", refused.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("前往设置", refused.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        // Two seconds of looper time pass with the refusal dialog open, to show that no init
        // request goes out while a permission is still refused.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(PlatformStandIn.get().requests("/api/init").isEmpty());

        // 重新获取 asks again for the refused permission alone; granting it lets init run
        refused.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        asked = shadowOf(game).getLastRequestedPermission();
        // Only WRITE is asked for again, since READ was granted in the first answer.
        assertArrayEquals(new String[]{WRITE}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waiting for the game view to be attached gives init time to run before its requests are
        // counted.
        waitFor(() -> game.gameView.getParent() != null);
        assertEquals(1, PlatformStandIn.get().requests("/api/init").size());
    }
}
