/*
 * Runs three logins in one session under a verification setup that allows one registration per 15
 * days, with auto_reg on. The first sdkLogin registers silently and logs in without any dialog
 * page, giving a non-visitor account. The second takes the dialog's fast entry, which creates a
 * visitor account shown on register_finish and logs in from there. The third fast attempt hits the
 * limit and gets a hint dialog instead of a second visitor account.
 */
package com.jaltano.bn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.sdk.BnR;
import com.jaltano.standin.AccountRoutes;
import com.jaltano.standin.PlatformStandIn;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Silent quick registration and the guest (fast) login with its visitor limit, from the game page's window.android. */
@RunWith(RobolectricTestRunner.class)
public class FastLoginTest extends LoginTestBase {
    @Test
    public void quickRegistrationThenGuestAccountThenVisitorLimit() throws Throwable {
        // reg_limit 1 with reg_limit_day 15 is why the third attempt expects a 15-day hint and why
        // exactly one visitor account must exist at the end.
        Map<String, String> v3 = new HashMap<>();
        v3.put("open", "1");
        v3.put("reg_limit", "1");
        v3.put("reg_limit_day", "15");
        PlatformStandIn.get().init.content.put("is_verify_v3", v3);
        PlatformStandIn.get().init.content.put("auto_reg", "1");
        // External storage is reported as mounted before launch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();

        startLogin();
        assertEquals(0, pageResult("sdkLoginCallBack").getInt("code"));
        // No login_dialog fragment means the automatic registration finished without showing any
        // page of the dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("login_dialog"));
        // getLastData() holds the account of the latest login, so its username finds the account
        // ACCOUNTS created for the quick registration.
        AccountRoutes.Account quick = ACCOUNTS.accounts.get(UserInfoService.getLastData().username);
        assertFalse(quick.visitor);
        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));

        page.sdkLogin();
        // tvOther leaves the saved-account page for main_login, where llFast starts the guest
        // registration.
        click(loginPage("user_login").getView(), BnR.Id.tvOther);
        click(loginPage("main_login").getView(), BnR.Id.llFast);
        View finish = loginPage("register_finish").getView();
        String guest = ((TextView) finish.findViewById(id(BnR.Id.tvUsername))).getText().toString();
        assertTrue(ACCOUNTS.accounts.get(guest).visitor);
        // Logging in from the finish page must make the guest the latest saved user.
        click(finish, BnR.Id.btnLogin);
        assertEquals(0, pageResult("sdkLoginCallBack").getInt("code"));
        assertEquals(guest, UserInfoService.getLastData().username);
        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));

        page.sdkLogin();
        click(loginPage("user_login").getView(), BnR.Id.tvOther);
        click(loginPage("main_login").getView(), BnR.Id.llFast);
        // The refusal arrives asynchronously, so the test polls until an AlertDialog is showing
        // before reading its text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView hint = ShadowDialog.getLatestDialog().findViewById(id(BnR.Id.yhTvContent));
        assertTrue(hint.getText().toString().contains("请15天后再试"));
        // Still one visitor: the refused attempt created no account.
        assertEquals(1, ACCOUNTS.accounts.values().stream().filter(a -> a.visitor).count());
    }
}
