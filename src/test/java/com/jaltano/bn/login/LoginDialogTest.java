/*
 * Exercises the platform's login dialog page by page in one long run. It covers cancelling, the
 * username page's local checks and server errors, registration, the game's token check and logout,
 * phone login with an SMS code, and password reset. State carries from section to section: the
 * accounts registered in ACCOUNTS, the last saved user in UserInfoService and the agreement
 * already seen. So the sections must keep this order. The helpers wait for toasts and fragments
 * because the dialog's pages and server answers appear asynchronously.
 */
package com.jaltano.bn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.standin.PlatformStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The platform's own login dialog (init answer is_sw_bn "1"), driven from the game page's window.android. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends LoginTestBase {
    /**
     * The welcome toast uses a custom view, so its text is read from the tvYh TextView inside it,
     * after waiting for a toast that has a view.
     */
    private String welcome() throws Exception {
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id(BnR.Id.tvYh))).getText().toString();
    }

    /**
     * Opens the dialog and leaves the saved-account page through tvOther, landing on main_login.
     * This is needed once a saved account exists.
     */
    private void toMainPage() throws Exception {
        page.sdkLogin();
        click(loginPage("user_login").getView(), BnR.Id.tvOther);
    }

    /**
     * Logging out after a login must report 21.
     */
    private void logout() throws Exception {
        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));
    }

    @Test
    public void dialogPagesLogInAndTheGameChecksAndLogsOut() throws Throwable {
        // rule01 has no phone; forgot01 gets one so the reset section can request an SMS code for
        // it.
        launch();
        ACCOUNTS.register("rule01", "right123", null);
        ACCOUNTS.register("forgot01", "old12345", "13900000002");

        // agreement before the first login, then closing the dialog cancels
        page.sdkLogin();
        // On the first sdkLogin the agreement dialog covers the main page. Dismissing it leaves
        // main_login reachable, and its close button cancels the login with code 2.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("user_agreement_dialog") != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("user_agreement_dialog")).dismiss();
        click(loginPage("main_login").getView(), BnR.Id.ivClose);
        assertEquals(2, pageResult("sdkLoginCallBack").getInt("code"));

        // username page: its checks and the server's answers, then a registration logs in
        page.sdkLogin();
        click(loginPage("main_login").getView(), BnR.Id.llUser);
        // The agreement is not shown again on this second login.
        assertNull(activity.getFragmentManager().findFragmentByTag("user_agreement_dialog"));
        // This control opens the agreement inside the username page's own child fragments, not the
        // activity's.
        click(loginPage("username_login").getView(), BnR.d.ag);
        View terms = loginPage("username_login").getChildFragmentManager().findFragmentByTag("user_agreement_dialog").getView();
        click(terms, BnR.Id.tvHide);
        // tvHide switches the terms to the privacy text, which must begin with 隐私政策.
        assertTrue(((TextView) terms.findViewById(id(BnR.Id.yhTvContent))).getText().toString().startsWith("隐私政策"));
        click(terms, BnR.Id.ivClose);
        View login = accountTab("login");
        // Each fill types both fields and taps btnLogin. An empty username, an empty password and
        // a wrong password each give their own toast, which toast() reads and then clears.
        fill(login, "", "right123");
        assertEquals("请输入用户名", toast());
        fill(login, "rule01", "");
        assertEquals("请输入密码", toast());
        fill(login, "rule01", "wrong123");
        assertEquals("登录失败\n账号或密码错误", toast());
        View register = accountTab("register");
        // A two-character password fails the 6-14 character rule before any request; the taken
        // name fails on the server.
        fill(register, "player01", "12");
        assertEquals("密码只能为6-14位数字、英文和下划线", toast());
        fill(register, "rule01", "other123");
        assertEquals("注册失败\n该账号已存在", toast());
        CheckBox agree = loginPage("username_login").getView().findViewById(id(BnR.d.af));
        // With the agreement box unchecked, login is refused even with the right password.
        agree.setChecked(false);
        fill(login, "rule01", "right123");
        assertEquals("请同意用户协议", toast());
        agree.setChecked(true);
        // Setting bannedMsg makes the server refuse rule01, so login_error_dialog appears. It is
        // dismissed so the registration below can go ahead.
        ACCOUNTS.accounts.get("rule01").bannedMsg = "<p>账号已冻结</p>";
        fill(login, "rule01", "right123");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("login_error_dialog") != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("login_error_dialog")).dismiss();
        // A new name with a valid password registers and logs in, giving code 0, the welcome toast
        // and a new last user.
        fill(register, "player01", "secret66");

        JSONObject result = pageResult("sdkLoginCallBack");
        assertEquals(0, result.getInt("code"));
        assertEquals("登录成功，player01 欢迎回来", welcome());
        assertEquals("player01", UserInfoService.getLastData().username);

        // the game's login check, then logout
        page.sdkLoginRsp("");
        // An empty token fails the game's check with 8. The real token for the login's sid passes
        // with 7 and becomes the saved user's token.
        assertEquals(8, pageResult("sdkLoginRspCallBack").getInt("code"));
        String token = ACCOUNTS.tokenFor(result.getString("sid"));
        loginRsp(token);
        assertEquals(7, pageResult("sdkLoginRspCallBack").getInt("code"));
        assertEquals(token, UserInfoService.getLastData().token);
        // After the check the SDK requests /account/info and shows a popup banner whose first
        // child is a TextView starting with 抵制不良游戏. Both are polled because they arrive
        // asynchronously.
        waitFor(() -> !PlatformStandIn.get().requests("/account/info").isEmpty());
        waitFor(() -> {
            PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View text = banner == null ? null : ((ViewGroup) banner.getContentView()).getChildAt(0);
            return text instanceof TextView && banner.isShowing() && ((TextView) text).getText().toString().startsWith("抵制不良游戏");
        });
        logout();
        page.sdkLogout();
        // A second logout while already logged out reports 22 and leaves no login data.
        assertEquals(22, pageResult("sdkLogoutCallBack").getInt("code"));
        assertNull(LoginSDK.getInstance().getLoginData());

        // phone and SMS code: an unknown number is registered
        toMainPage();
        click(loginPage("main_login").getView(), BnR.Id.llPhone);
        View phone = loginPage("phone_login").getView();
        // Tapping Next with an empty phone field is refused locally.
        click(phone, BnR.Id.btnNext);
        assertEquals("请输入正确的手机号码", toast());
        ((EditText) phone.findViewById(id(BnR.Id.edtPhone))).setText("13800000001");
        click(phone, BnR.Id.btnNext);
        View verify = loginPage("phone_verify").getView();
        // The SMS code only appears in ACCOUNTS.codes once the request reaches the server, so the
        // test waits before typing it.
        waitFor(() -> ACCOUNTS.codes.containsKey("13800000001"));
        ((EditText) verify.findViewById(id(BnR.Id.edtVerify))).setText(ACCOUNTS.codes.get("13800000001"));
        click(verify, BnR.Id.btnLogin);
        assertEquals(0, pageResult("sdkLoginCallBack").getInt("code"));
        assertEquals(ACCOUNTS.byPhone("13800000001").userName, UserInfoService.getLastData().username);
        // A phone login saves the user with type "1".
        assertEquals("1", UserInfoService.getLastData().type);
        logout();

        // forgot password: SMS code, new password, logged in
        toMainPage();
        click(loginPage("main_login").getView(), BnR.Id.llUser);
        // This control on the username page opens forgot_password.
        click(loginPage("username_login").getView(), BnR.d.ah);
        View forgot = loginPage("forgot_password").getView();
        ((EditText) forgot.findViewById(id(BnR.Id.edtPhone))).setText("13900000002");
        click(forgot, BnR.Id.btnVerify);
        waitFor(() -> ACCOUNTS.codes.containsKey("13900000002"));
        ((EditText) forgot.findViewById(id(BnR.Id.edtVerify))).setText(ACCOUNTS.codes.get("13900000002"));
        ((EditText) forgot.findViewById(id(BnR.Id.edtPassword))).setText("new12345");
        click(forgot, BnR.Id.btnLogin);
        assertEquals(0, pageResult("sdkLoginCallBack").getInt("code"));
        // The server must store the new password as md5(p + md5(p)), the same scheme the channel
        // test checks.
        assertEquals(HashUtils.md5("new12345" + HashUtils.md5("new12345")), ACCOUNTS.accounts.get("forgot01").password);
        assertEquals("forgot01", UserInfoService.getLastData().username);
    }
}
