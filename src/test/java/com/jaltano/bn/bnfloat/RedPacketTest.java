/*
 * Makes the device look like a phone, starts the game, logs in through the page bridge and
 * completes the login check. It then checks that no ball shows until the page reports its role.
 * The role report that reaches PlatformStandIn's float menu is checked field by field, and the
 * red-packet ball appears with the envelope icon and stays at full width at x 0.
 */
package com.jaltano.bn.bnfloat;

import static com.jaltano.testing.GameShell.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;
import com.jaltano.testing.GameShell;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Red packets on a phone: the role report through the native library, and the red-packet ball. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    private static GameWebViewActivity activity;
    /**
     * The ball's full width in pixels, 48 dp scaled by the screen density: at density 2.0 it is
     * 96.
     */
    private static int FULL;
    /**
     * The page's bridge into the SDK, called here as the game page would call it.
     */
    private final JavaInterface page = new JavaInterface();

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
        PlatformStandIn.get().init.content.put("auto_reg", "1");
        PlatformStandIn.get().init.content.put("is_open_redpack", 1);
    }

    private static WindowManager.LayoutParams params(View ball) {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    @Test
    public void enteringTheGameReportsTheRoleAndShowsTheRedPacketBallThatDoesNotTuckIn() throws Exception {
        // A phone: it can dial.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456"));
        // Resolving ACTION_DIAL to a dialer makes the device count as a phone, so the emulator
        // block seen in EmulatorBlockTest does not stop the game.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.Dial";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);

        activity = GameShell.start(Robolectric.buildActivity(GameWebViewActivity.class).setup().get());
        JSONObject login = GameShell.pageLogin(activity, page);
        assertEquals(0, login.getInt("code"));
        String token = PlatformStandIn.get().account.tokenFor(login.getString("sid"));
        GameShell.loginRsp(page, token);
        // The login check's result reaches the page as code 7.
        assertEquals(7, GameShell.pageResult(activity, "sdkLoginRspCallBack").getInt("code"));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // With red packets the ball waits for the game.
        assertNull(FloatWindowManager.getInstance().getFloatView());

        page.sdkInitRole("{\"rid\":\"r7\",\"rn\":\"hero\",\"rl\":\"35\",\"sid\":\"s2\",\"sn\":\"east\",\"server_time\":\"1700000000\",\"rctime\":\"1690000000\"}");
        List<JsonObject> reports = PlatformStandIn.get().floatMenu.roleReports;
        waitFor(() -> !reports.isEmpty());
        // The role field joins level, server id, server time and role creation time with commas,
        // so rl 35, sid s2 and the two times give "35,s2,1700000000,1690000000".
        assertEquals("35,s2,1700000000,1690000000", reports.get(0).get("role").getAsString());
        assertEquals(LoginSDK.getInstance().getLoginData().user_id, reports.get(0).get("user_id").getAsString());
        assertEquals(token, reports.get(0).get("access_token").getAsString());
        assertEquals("1001", reports.get(0).get("app_id").getAsString());

        waitFor(() -> FloatWindowManager.getInstance().getFloatView() != null && GameShell.ballView().getParent() != null);
        View ball = GameShell.ballView();
        FULL = Math.round(activity.getResources().getDisplayMetrics().density * 48);
        // The ball is 58 dp tall but 48 dp wide.
        assertEquals(Math.round(activity.getResources().getDisplayMetrics().density * 58), params(ball).height);
        ImageView icon = (ImageView) ((ViewGroup) ball).getChildAt(0);
        assertEquals(UIManager.getDrawable(activity, BnR.Drawable.envFloatLogo), shadowOf(icon.getDrawable()).getCreatedFromResId());
        // After five seconds of looper time the ball is still at x 0 with its full width, so it
        // has not tucked into the edge.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(0, params(ball).x);
        assertEquals(FULL, params(ball).width);
    }
}

