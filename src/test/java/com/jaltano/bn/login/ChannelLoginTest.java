package com.jaltano.bn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.AccountRoutes;
import com.jaltano.standin.PlatformStandIn;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login through the channel (init answer is_sw_bn "0": the Xiaomi stand-in) to the platform account. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final AccountRoutes ACCOUNTS = PlatformStandIn.get().account;

    private GameWebViewActivity activity;
    private final JavaInterface page = new JavaInterface();
    private String seenCall;

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void launch() throws Exception {
        activity = Robolectric.buildActivity(GameWebViewActivity.class).setup().get();
        Intent splash = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(splash, 1234, null);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("permission") != null);
        DialogFragment tips = (DialogFragment) activity.getFragmentManager().findFragmentByTag("permission");
        ((Button) tips.getDialog().findViewById(id(BnR.Id.osNextText))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(3809, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> activity.gameView.getParent() != null);
    }

    private int id(String name) {
        return UIManager.getID(activity, name);
    }

    private String lastPageCall() {
        return shadowOf((android.webkit.WebView) activity.gameView.getView()).getLastEvaluatedJavascript();
    }

    private JSONObject pageResult(String function) throws Exception {
        waitFor(() -> lastPageCall() != null && lastPageCall().startsWith(function + "(") && !lastPageCall().equals(seenCall));
        String call = lastPageCall();
        seenCall = call;
        String quoted = call.substring(function.length() + 1, call.length() - 1);
        return new JSONObject(new JSONObject("{\"v\":" + quoted + "}").getString("v"));
    }

    private void startLogin() throws Exception {
        page.sdkLogin();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("user_agreement_dialog") != null
                || activity.getFragmentManager().findFragmentByTag("login_dialog") != null);
        DialogFragment agreement = (DialogFragment) activity.getFragmentManager().findFragmentByTag("user_agreement_dialog");
        if (agreement != null) {
            agreement.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void channelAccountLogsInToThePlatformAccount() throws Throwable {
        PlatformStandIn.get().init.content.put("is_sw_bn", "0");
        launch();
        startLogin();
        JSONObject login = pageResult("sdkLoginCallBack");
        assertEquals(0, login.getInt("code"));
        PlatformStandIn.Request sent = PlatformStandIn.get().requests("/account/authorize").get(0);
        assertFalse(sent.param("userId").isEmpty());
        assertFalse(sent.param("channel_sid").isEmpty());
        AccountRoutes.Account account = ACCOUNTS.accounts.get("c" + sent.param("login_type") + "_" + sent.param("userId"));
        assertNotNull(account);

        // the bind data kept for the channel account: the platform account with its decrypted password
        JSONObject bind = new JSONObject(activity.getSharedPreferences("1001", Context.MODE_PRIVATE).getString(account.userId, "{}"));
        assertEquals(account.userName, bind.getString("user_name"));
        String pass = bind.getString("pass");
        assertEquals(account.password, HashUtils.md5(pass + HashUtils.md5(pass)));

        String token = ACCOUNTS.tokenFor(login.getString("sid"));
        page.sdkLoginRsp("{\"login_rsp\":\"{\\\"data\\\":{\\\"accessToken\\\":\\\"" + token + "\\\"}}\"}");
        assertEquals(7, pageResult("sdkLoginRspCallBack").getInt("code"));
        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));
    }
}
