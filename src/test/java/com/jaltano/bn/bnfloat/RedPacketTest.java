package com.jaltano.bn.bnfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.jaltano.bn.bnfloat.widget.BaseFloatWindow;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.HostLoop;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private static GameWebViewActivity activity;
    private static int FULL;
    private static String seenCall;
    private final JavaInterface page = new JavaInterface();

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
        PlatformStandIn.get().init.content.put("auto_reg", "1");
        PlatformStandIn.get().init.content.put("is_open_redpack", 1);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }

    private static JSONObject pageResult(String function) throws Exception {
        waitFor(() -> lastPageCall() != null && lastPageCall().startsWith(function + "(") && !lastPageCall().equals(seenCall));
        String call = lastPageCall();
        seenCall = call;
        String quoted = call.substring(function.length() + 1, call.length() - 1);
        return new JSONObject(new JSONObject("{\"v\":" + quoted + "}").getString("v"));
    }

    private static String lastPageCall() {
        return shadowOf((android.webkit.WebView) activity.gameView.getView()).getLastEvaluatedJavascript();
    }

    private static View ballView() {
        try {
            Field field = BaseFloatWindow.class.getDeclaredField("floatView");
            field.setAccessible(true);
            return (View) field.get(FloatWindowManager.getInstance().getFloatView());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static WindowManager.LayoutParams params(View ball) {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    @Test
    public void enteringTheGameReportsTheRoleAndShowsTheRedPacketBallThatDoesNotTuckIn() throws Exception {
        // A phone: it can dial.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.Dial";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);

        activity = Robolectric.buildActivity(GameWebViewActivity.class).setup().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 1234, null);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("permission") != null);
        DialogFragment tips = (DialogFragment) activity.getFragmentManager().findFragmentByTag("permission");
        ((Button) tips.getDialog().findViewById(UIManager.getID(activity, BnR.Id.osNextText))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(3809, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> activity.gameView.getParent() != null);

        page.sdkLogin();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("user_agreement_dialog") != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("user_agreement_dialog")).dismiss();
        JSONObject login = pageResult("sdkLoginCallBack");
        assertEquals(0, login.getInt("code"));
        String token = PlatformStandIn.get().account.tokenFor(login.getString("sid"));
        page.sdkLoginRsp("{\"login_rsp\":\"{\\\"data\\\":{\\\"accessToken\\\":\\\"" + token + "\\\"}}\"}");
        assertEquals(7, pageResult("sdkLoginRspCallBack").getInt("code"));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // With red packets the ball waits for the game.
        assertNull(FloatWindowManager.getInstance().getFloatView());

        page.sdkInitRole("{\"rid\":\"r7\",\"rn\":\"hero\",\"rl\":\"35\",\"sid\":\"s2\",\"sn\":\"east\",\"server_time\":\"1700000000\",\"rctime\":\"1690000000\"}");
        List<JsonObject> reports = PlatformStandIn.get().floatMenu.roleReports;
        waitFor(() -> !reports.isEmpty());
        assertEquals("35,s2,1700000000,1690000000", reports.get(0).get("role").getAsString());
        assertEquals(LoginSDK.getInstance().getLoginData().user_id, reports.get(0).get("user_id").getAsString());
        assertEquals(token, reports.get(0).get("access_token").getAsString());
        assertEquals("1001", reports.get(0).get("app_id").getAsString());

        waitFor(() -> FloatWindowManager.getInstance().getFloatView() != null && ballView().getParent() != null);
        View ball = ballView();
        FULL = Math.round(activity.getResources().getDisplayMetrics().density * 48);
        assertEquals(Math.round(activity.getResources().getDisplayMetrics().density * 58), params(ball).height);
        ImageView icon = (ImageView) ((ViewGroup) ball).getChildAt(0);
        assertEquals(UIManager.getDrawable(activity, BnR.Drawable.envFloatLogo), shadowOf(icon.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(0, params(ball).x);
        assertEquals(FULL, params(ball).width);
    }
}

