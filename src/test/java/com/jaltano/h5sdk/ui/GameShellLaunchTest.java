/*
 * Follows one full launch of the H5 shell against PlatformStandIn. It checks for a loading dialog
 * on start, the splash image, and the storage permission tips, and that init is sent only after
 * the grant. It then checks the page URL and that game.js is served identically twice through the
 * view client. Progress 100 must close the loading dialog, and pause and resume must reach the
 * state manager. The back key must exit only after the confirmation's left button is pressed.
 */
package com.jaltano.h5sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.HostLoop;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GameShellLaunchTest {
    /**
     * The two storage permissions whose count is checked against the shell's request.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    @Test
    public void splashPermissionsInitThenGamePageLoadsThroughCacheAndBackKeyExits() throws Exception {
        PlatformStandIn standIn = PlatformStandIn.get();
        ActivityController<GameWebViewActivity> controller = Robolectric.buildActivity(GameWebViewActivity.class).setup();
        GameWebViewActivity game = controller.get();
        // Captured right after setup, while the latest dialog is the loading one, so the test can
        // later check that the page load closes it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        Intent splashIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        ViewGroup splashScreen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The splash must show a drawable in its first view.
        assertNotNull(((ImageView) splashScreen.getChildAt(0)).getDrawable());
        waitFor(splash::isFinishing);
        // Only the result code is passed back, with no result intent.
        shadowOf(game).receiveResult(splashIntent, shadowOf(splash).getResultCode(), null);

        waitFor(() -> game.getFragmentManager().findFragmentByTag("permission") != null);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("读写设备文件", ((TextView) tips.findViewById(UIManager.getID(game, BnR.Id.osTvPermissionFileTitle))).getText().toString());
        tips.findViewById(UIManager.getID(game, BnR.Id.osNextText)).performClick();
        // Runs posted work after the tips close; the absence of an init request then shows that
        // init waits for the permission result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(standIn.requests("/api/init").isEmpty());
        assertEquals(STORAGE.length, shadowOf(game).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The game view is attached only once init has answered.
        waitFor(() -> game.gameView.getParent() != null);
        assertEquals(1, standIn.requests("/api/init").size());
        assertEquals("1001", standIn.requests("/api/init").get(0).param("app_id"));
        // Init was sent exactly once, and the shell then requests sensor portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());

        // the WebView engine's part: the page's script is asked for through the client twice, then the page loads
        WebView view = (WebView) game.gameView.getView();
        ShadowWebView engine = shadowOf(view);
        assertEquals(standIn.url() + "/game/index.html", engine.getLastLoadedUrl());
        String script = standIn.url() + "/game/game.js";
        String fetched = read(engine.getWebViewClient().shouldInterceptRequest(view, script).getData());
        assertTrue(fetched.contains("window.android.sdkLogin()"));
        // A second fetch returns the same text, so the client serves the script each time, not
        // just once.
        assertEquals(fetched, read(engine.getWebViewClient().shouldInterceptRequest(view, script).getData()));
        engine.getWebChromeClient().onProgressChanged(view, 100);
        // The progress callback alone dismisses the loading dialog, before any onPageFinished.
        assertFalse(loading.isShowing());

        controller.pause();
        // sdkLifeCycle holds the name of the latest life-cycle callback forwarded from the
        // activity.
        assertEquals("onPause", BnSdkStateManager.getInstance().sdkLifeCycle);
        controller.resume();
        assertEquals("onResume", BnSdkStateManager.getInstance().sdkLifeCycle);

        game.onBackPressed();
        // The wait requires the back dialog to be showing and to hold a left button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(UIManager.getID(game, BnR.Id.btnLeft)) != null);
        // Back alone must not finish the activity.
        assertFalse(game.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(UIManager.getID(game, BnR.Id.btnLeft)).performClick();
        waitFor(game::isFinishing);
    }
}
