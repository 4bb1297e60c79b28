/*
 * Goes through the steps that follow a login check: an account-info request, then a bind-phone
 * hint dialog. It checks that "later" on that hint keeps it from showing again at that account's
 * next check. It then checks that another account's hint opens the bind dialog, where requesting
 * and entering the SMS code binds the number in PlatformStandIn and in the stored user data.
 * checkedLogin performs the login check and returns the hint it raises.
 */
package com.jaltano.bn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.sdk.BnR;
import com.jaltano.standin.PlatformStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The after-login chain of the login check: account info, then the bind-phone hint and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneHintTest extends LoginTestBase {
    /**
     * Sends the login check with the token for the sid in the latest login callback, expects code
     * 7, and waits until an AlertDialog is showing.
     */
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
        // The left button, "later", closes the hint without binding.
        hint.findViewById(id(BnR.Id.btnLeft)).performClick();
        assertFalse(hint.isShowing());

        // "later" holds the hint back on the next login check of that account
        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));
        page.sdkLogin();
        // The user_login page's login button signs the remembered account in again.
        click(loginPage("user_login").getView(), BnR.Id.btnLogin);
        // Counts account-info requests first. A higher count shows the follow-up steps ran, so the
        // absence of the hint is not just a matter of timing.
        int infos = PlatformStandIn.get().requests("/account/info").size();
        loginRsp(ACCOUNTS.tokenFor(pageResult("sdkLoginCallBack").getString("sid")));
        assertEquals(7, pageResult("sdkLoginRspCallBack").getInt("code"));
        waitFor(() -> PlatformStandIn.get().requests("/account/info").size() > infos);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));
        page.sdkLogin();
        // tvOther leaves the remembered account so a different one can log in.
        click(loginPage("user_login").getView(), BnR.Id.tvOther);
        click(loginPage("main_login").getView(), BnR.Id.llUser);
        fill(accountTab("login"), "bind01", "bind1234");
        hint = checkedLogin();
        assertTrue(((TextView) hint.findViewById(id(BnR.Id.yhTvContent))).getText().toString().startsWith("当前账号未绑定手机"));
        hint.findViewById(id(BnR.Id.btnRight)).performClick();
        // The dialog fragment is found by its tag exactly as spelled.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("bingding_phone_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("bingding_phone_dialog");
        waitFor(() -> dialog.getChildFragmentManager().getFragments().size() > 0 && dialog.getChildFragmentManager().getFragments().get(0).getView() != null);
        View bind = dialog.getChildFragmentManager().getFragments().get(0).getView();
        ((EditText) bind.findViewById(id(BnR.id.edtPhone))).setText("13600000004");
        click(bind, BnR.id.btnCode);
        // Waits until PlatformStandIn has issued a code for the number, then types that code.
        waitFor(() -> ACCOUNTS.codes.containsKey("13600000004"));
        ((EditText) bind.findViewById(id(BnR.id.edtCode))).setText(ACCOUNTS.codes.get("13600000004"));
        click(bind, BnR.id.btnSure);
        // The bind counts as done once the account in PlatformStandIn carries the number. The
        // local user data must then hold the same number.
        waitFor(() -> "13600000004".equals(ACCOUNTS.accounts.get("bind01").phone));
        assertEquals("绑定成功", toast());
        assertEquals("13600000004", UserInfoService.getLastData().phone);
    }
}
