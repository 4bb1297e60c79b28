package com.jaltano.bn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The after-login chain of the login check: account info, then the bind-phone hint and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneHintTest {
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

    private View accountTab(String tab) throws Exception {
        Fragment username = loginPage("username_login");
        waitFor(() -> childWithTag(username, tab) != null);
        return childWithTag(username, tab);
    }

    private static View childWithTag(Fragment parent, String tab) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (tab.equals(child.getArguments().getString("tag")) && child.getView() != null) {
                return child.getView();
            }
        }
        return null;
    }

    private void fill(View root, String user, String password) {
        ((EditText) root.findViewById(id(BnR.Id.edtUsername))).setText(user);
        ((EditText) root.findViewById(id(BnR.Id.edtPassword))).setText(password);
        click(root, BnR.Id.btnLogin);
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

    private String toast() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    private void loginRsp(String token) {
        page.sdkLoginRsp("{\"login_rsp\":\"{\\\"data\\\":{\\\"accessToken\\\":\\\"" + token + "\\\"}}\"}");
    }

    private AlertDialog checkedLogin() throws Exception {
        loginRsp(ACCOUNTS.tokenFor(pageResult("sdkLoginCallBack").getString("sid")));
        assertEquals(7, pageResult("sdkLoginRspCallBack").getInt("code"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginCheckOffersBindingAndTheDialogBindsThePhone() throws Throwable {
        launch();
        ACCOUNTS.register("later01", "later123", null);
        ACCOUNTS.register("bind01", "bind1234", null);
        startLogin();
        click(loginPage("main_login").getView(), BnR.Id.llUser);
        fill(accountTab("login"), "later01", "later123");
        AlertDialog hint = checkedLogin();
        hint.findViewById(id(BnR.Id.btnLeft)).performClick();
        assertFalse(hint.isShowing());

        // "later" holds the hint back on the next login check of that account
        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));
        page.sdkLogin();
        click(loginPage("user_login").getView(), BnR.Id.btnLogin);
        int infos = PlatformStandIn.get().requests("/account/info").size();
        loginRsp(ACCOUNTS.tokenFor(pageResult("sdkLoginCallBack").getString("sid")));
        assertEquals(7, pageResult("sdkLoginRspCallBack").getInt("code"));
        waitFor(() -> PlatformStandIn.get().requests("/account/info").size() > infos);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));
        page.sdkLogin();
        click(loginPage("user_login").getView(), BnR.Id.tvOther);
        click(loginPage("main_login").getView(), BnR.Id.llUser);
        fill(accountTab("login"), "bind01", "bind1234");
        hint = checkedLogin();
        assertTrue(((TextView) hint.findViewById(id(BnR.Id.yhTvContent))).getText().toString().startsWith("当前账号未绑定手机"));
        hint.findViewById(id(BnR.Id.btnRight)).performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("bingding_phone_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("bingding_phone_dialog");
        waitFor(() -> dialog.getChildFragmentManager().getFragments().size() > 0 && dialog.getChildFragmentManager().getFragments().get(0).getView() != null);
        View bind = dialog.getChildFragmentManager().getFragments().get(0).getView();
        ((EditText) bind.findViewById(id(BnR.id.edtPhone))).setText("13600000004");
        click(bind, BnR.id.btnCode);
        waitFor(() -> ACCOUNTS.codes.containsKey("13600000004"));
        ((EditText) bind.findViewById(id(BnR.id.edtCode))).setText(ACCOUNTS.codes.get("13600000004"));
        click(bind, BnR.id.btnSure);
        waitFor(() -> "13600000004".equals(ACCOUNTS.accounts.get("bind01").phone));
        assertEquals("绑定成功", toast());
        assertEquals("13600000004", UserInfoService.getLastData().phone);
    }
}
