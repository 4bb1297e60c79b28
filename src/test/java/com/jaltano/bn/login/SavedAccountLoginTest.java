/*
 * Covers the saved-account paths of the login dialog: migration of old stores at init, auto login
 * by token, and the retry with the saved password. It also covers the fall back to the username
 * page when that password is wrong, and the saved-account list. Rows are seeded into the legacy
 * database and the channel bind preferences before launch so init moves them into UserInfoService.
 * Two more accounts are then saved directly through save(). The recorded /account/authorize
 * requests show which login path each sdkLogin took.
 */
package com.jaltano.bn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltano.bn.db.LegacyUserDatabaseHelper;
import com.jaltano.bn.db.UserInfoService;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.standin.AccountRoutes;
import com.jaltano.standin.PlatformStandIn;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Auto login and the saved-account list of the platform's login dialog, from the game page's window.android. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountLoginTest extends LoginTestBase {
    @Test
    public void savedAccountLogsInByTokenThenPasswordThenFallsBackToTheUsernamePage() throws Throwable {
        // the old store's rows move to the new one at init, past a row with no name
        SQLiteDatabase legacy = new LegacyUserDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The nameless row must not stop the rows after it. The third row's name is found by
        // isHavePhone after the move, not by isHaveUser.
        legacy.execSQL("insert into user(name, pass, status, time, normalPass, tel) values (?, ?, ?, ?, ?, ?)", new Object[]{"", "x", "5", "1", "x", ""});
        legacy.execSQL("insert into user(name, pass, status, time, normalPass, tel) values (?, ?, ?, ?, ?, ?)", new Object[]{"old01", "m", "0", "2", "p", ""});
        legacy.execSQL("insert into user(name, pass, status, time, normalPass, tel) values (?, ?, ?, ?, ?, ?)", new Object[]{"13700000003", "m", "18", "3", "p", ""});
        legacy.close();
        // and so do the accounts a channel kept, with their original game and role
        RuntimeEnvironment.getApplication().getSharedPreferences("1001", Context.MODE_PRIVATE).edit().putString("900",
                "{\"isBind\":true,\"user_name\":\"chan01\",\"pass\":\"cpass123\",\"game_name\":\"G1\",\"role_name\":\"R1\",\"server_name\":\"S3\"}").commit();
        launch();
        assertTrue(UserInfoService.isHaveUser("chan01"));
        assertTrue(UserInfoService.isHaveUser("old01"));
        assertTrue(UserInfoService.isHavePhone("13700000003"));
        // list02 is saved without a token and auto01 after it with tk-auto, which ACCOUNTS maps
        // back to auto01, so auto01 is the newest entry and can log in by token.
        save(ACCOUNTS.register("list02", "list1234", null), "list1234", "");
        save(ACCOUNTS.register("auto01", "pass1234", null), "pass1234", "tk-auto");
        ACCOUNTS.tokens.put("tk-auto", "auto01");
        // savelogin turns on auto login for the next sdkLogin. The request log is cleared so only
        // this test's authorize calls are counted.
        SharePreUtils.putBoolean("savelogin", true);
        PlatformStandIn.get().clearRequests();

        startLogin();
        assertEquals(0, pageResult("sdkLoginCallBack").getInt("code"));
        // A token the server does not know makes the next auto login fail by token and retry with
        // the saved password.
        UserInfoService.updateToken("auto01", "tk-stale");
        page.sdkLogin();
        assertEquals(0, pageResult("sdkLoginCallBack").getInt("code"));
        List<PlatformStandIn.Request> logins = PlatformStandIn.get().requests("/account/authorize");
        // The first login used the good token and the second the stale one, each with login_type
        // 2, then the password retry with 1, giving "2,2,1".
        assertEquals("2,2,1", logins.stream().map(r -> r.param("login_type")).collect(Collectors.joining(",")));

        // the failed token login above cleared "savelogin"; a session that ended logged in leaves it set
        ACCOUNTS.register("auto01", "changed99", null);
        SharePreUtils.putBoolean("savelogin", true);
        page.sdkLogin();
        View tab = accountTab("login");
        assertEquals("auto01", ((EditText) tab.findViewById(id(BnR.Id.edtUsername))).getText().toString());
        assertTrue(toast().startsWith("登录失败"));
        // This control closes the username page, which cancels the login with code 2.
        click(loginPage("username_login").getView(), BnR.d.A);
        assertEquals(2, pageResult("sdkLoginCallBack").getInt("code"));

        // the saved-account page: newest first; deleting it leaves the other, which logs in
        page.sdkLogin();
        View list = loginPage("user_login").getView();
        // The list page shows the newest saved account, auto01, in its field.
        assertEquals("auto01", ((TextView) list.findViewById(id(BnR.Id.edtUsername))).getText().toString());
        click(list, BnR.Id.ivPull);
        ListView rows = list.findViewById(id(BnR.Id.rvHistory));
        assertEquals(View.VISIBLE, rows.getVisibility());
        // The last row holds the migrated channel account, whose game, role and server come from
        // the bind record.
        View oldest = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("（原游戏：G1）", ((TextView) oldest.findViewById(id(BnR.Id.tvCdata))).getText().toString());
        assertEquals("（原账号：R1 | S3）", ((TextView) oldest.findViewById(id(BnR.Id.tvCrole))).getText().toString());
        // Deleting row 0 removes auto01 from the store, and the page's field moves to list02.
        rows.getAdapter().getView(0, null, rows).findViewById(id(BnR.Id.ivClose)).performClick();
        assertFalse(UserInfoService.isHaveUser("auto01"));
        assertEquals("list02", ((TextView) list.findViewById(id(BnR.Id.edtUsername))).getText().toString());
        click(list, BnR.Id.btnLogin);
        assertEquals(0, pageResult("sdkLoginCallBack").getInt("code"));
        assertEquals("list02", LoginSDK.getInstance().getLoginData().username);
    }

    /**
     * Writes a saved entry with the plain password, the hash the server holds, an optional token
     * and type "0".
     */
    private static void save(AccountRoutes.Account account, String password, String token) {
        SqlDataEntity saved = new SqlDataEntity();
        saved.username = account.userName;
        saved.password = password;
        saved.md5password = account.password;
        saved.token = token;
        saved.type = "0";
        UserInfoService.insertAll(saved);
    }
}
