/*
 * Runs one Robolectric test of the version-3 real-name form that opens after login. It turns the
 * rule on in the shared PlatformStandIn and logs in through RealNameTestBase. It then submits the
 * form three times: empty, then with a blank ID, then filled in. Only the filled submission may
 * reach /account/bindReal, and getUserInfo must then report the bound name.
 */
package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.platform.BN_Platform;
import com.jaltano.standin.AccountRoutes;
import com.jaltano.standin.PlatformStandIn;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The version-3 real-name gate after the login check, for an account that is not a visitor. */
@RunWith(RobolectricTestRunner.class)
public class RealNameGateTest extends RealNameTestBase {
    @BeforeClass
    public static void setRules() {
        STAND_IN.init.content.put("is_verify_v3", Collections.singletonMap("open", "1"));
        STAND_IN.realName.verifyV3.put("is_adult", "1");
    }

    @Test
    public void gateShowsVerifyFormThatChecksItsFieldsThenBindsAndLetsLoginGoOn() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login();
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.submit_button) != null);
        // In version 3 the secondary button reads "退出游戏", not the put-off label the version-2 test
        // expects.
        assertEquals("退出游戏", ((Button) view(BnR.id.action_button)).getText().toString());

        view(BnR.id.submit_button).performClick();
        idle();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) view(BnR.id.real_name_input)).setText("张三");
        ((EditText) view(BnR.id.id_number_input)).setText("   ");
        // An ID of only spaces is rejected like a missing one, as the toast checked next shows.
        view(BnR.id.submit_button).performClick();
        idle();
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        // Neither rejected submission may send a bind request.
        assertTrue(STAND_IN.requests("/account/bindReal").isEmpty());

        ((EditText) view(BnR.id.id_number_input)).setText("110101200001011234");
        view(BnR.id.submit_button).performClick();
        waitFor(() -> verifyDialog() == null);
        List<PlatformStandIn.Request> binds = STAND_IN.requests("/account/bindReal");
        assertEquals(1, binds.size());
        assertEquals("张三", binds.get(0).param("name"));
        // Reads the first stored account to see that the bound ID reached the server side.
        AccountRoutes.Account account = STAND_IN.account.accounts.values().iterator().next();
        assertEquals("110101200001011234", account.realId);
        assertTrue(RealNameManager.getInstance().isVerified());
        // The adult passes the minor check; the player stays logged in and the game reads the state.
        BN_Platform.getInstance().getUserInfo(activity, answer());
        waitFor(() -> code[0] == 1);
        assertEquals("1", msg[0].getString("is_real_name"));
        assertEquals("张三", msg[0].getString("real_name"));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
    }
}
