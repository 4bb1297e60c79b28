package com.jaltano.bn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.AccountRoutes;
import com.jaltano.standin.PlatformStandIn;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Silent quick registration and the guest (fast) login with its visitor limit, from the game page's window.android. */
@RunWith(RobolectricTestRunner.class)
public class FastLoginTest {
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

    private Fragment loginPage(String tag) throws Exception {
        DialogFragment[] dialog = new DialogFragment[1];
        waitFor(() -> (dialog[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag("login_dialog")) != null
                && dialog[0].getChildFragmentManager().findFragmentByTag(tag) != null);
        return dialog[0].getChildFragmentManager().findFragmentByTag(tag);
    }

    private void click(View root, String name) {
        root.findViewById(id(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
    public void quickRegistrationThenGuestAccountThenVisitorLimit() throws Throwable {
        Map<String, String> v3 = new HashMap<>();
        v3.put("open", "1");
        v3.put("reg_limit", "1");
        v3.put("reg_limit_day", "15");
        PlatformStandIn.get().init.content.put("is_verify_v3", v3);
        PlatformStandIn.get().init.content.put("auto_reg", "1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();

        startLogin();
        assertEquals(0, pageResult("sdkLoginCallBack").getInt("code"));
        assertNull(activity.getFragmentManager().findFragmentByTag("login_dialog"));
        AccountRoutes.Account quick = ACCOUNTS.accounts.get(UserInfoService.getLastData().username);
        assertFalse(quick.visitor);
        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));

        page.sdkLogin();
        click(loginPage("user_login").getView(), BnR.Id.tvOther);
        click(loginPage("main_login").getView(), BnR.Id.llFast);
        View finish = loginPage("register_finish").getView();
        String guest = ((TextView) finish.findViewById(id(BnR.Id.tvUsername))).getText().toString();
        assertTrue(ACCOUNTS.accounts.get(guest).visitor);
        click(finish, BnR.Id.btnLogin);
        assertEquals(0, pageResult("sdkLoginCallBack").getInt("code"));
        assertEquals(guest, UserInfoService.getLastData().username);
        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));

        page.sdkLogin();
        click(loginPage("user_login").getView(), BnR.Id.tvOther);
        click(loginPage("main_login").getView(), BnR.Id.llFast);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView hint = ShadowDialog.getLatestDialog().findViewById(id(BnR.Id.yhTvContent));
        assertTrue(hint.getText().toString().contains("请15天后再试"));
        assertEquals(1, ACCOUNTS.accounts.values().stream().filter(a -> a.visitor).count());
    }
}
