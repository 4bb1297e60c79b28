/*
 * Drives a channel login from start to finish. With init's is_sw_bn set to "0", the page's
 * sdkLogin goes to the channel path, and PlatformStandIn records the resulting /account/authorize
 * request, which is matched to an account in ACCOUNTS. The test then reads the bind record the SDK
 * stored under that account's userId, runs the game's token check and logs out. Each result is
 * read through the page's callback functions.
 */
package com.jaltano.bn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.standin.AccountRoutes;
import com.jaltano.standin.PlatformStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login through the channel (init answer is_sw_bn "0": the Xiaomi stand-in) to the platform account. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest extends LoginTestBase {
    @Test
    public void channelAccountLogsInToThePlatformAccount() throws Throwable {
        // Set before launch() so the init answer already carries it when the shell starts.
        PlatformStandIn.get().init.content.put("is_sw_bn", "0");
        launch();
        startLogin();
        JSONObject login = pageResult("sdkLoginCallBack");
        assertEquals(0, login.getInt("code"));
        PlatformStandIn.Request sent = PlatformStandIn.get().requests("/account/authorize").get(0);
        assertFalse(sent.param("userId").isEmpty());
        assertFalse(sent.param("channel_sid").isEmpty());
        // Channel accounts are keyed "c" + login_type + "_" + userId, so a login_type of 3 and a
        // userId of 42 would look up "c3_42".
        AccountRoutes.Account account = ACCOUNTS.accounts.get("c" + sent.param("login_type") + "_" + sent.param("userId"));
        assertNotNull(account);

        // the bind data kept for the channel account: the platform account with its decrypted password
        JSONObject bind = new JSONObject(activity.getSharedPreferences("1001", Context.MODE_PRIVATE).getString(account.userId, "{}"));
        assertEquals(account.userName, bind.getString("user_name"));
        String pass = bind.getString("pass");
        // The record keeps the plain password, so hashing it as md5(pass + md5(pass)) must give
        // back the hash the server account holds.
        assertEquals(account.password, HashUtils.md5(pass + HashUtils.md5(pass)));

        String token = ACCOUNTS.tokenFor(login.getString("sid"));
        loginRsp(token);
        // The token issued for the login's sid must pass the game's check with code 7, and logging
        // out of that session must report 21.
        assertEquals(7, pageResult("sdkLoginRspCallBack").getInt("code"));
        page.sdkLogout();
        assertEquals(21, pageResult("sdkLogoutCallBack").getInt("code"));
    }
}
