/*
 * Checks the gate in front of buy. With fork_limit_pay on, an unverified player gets the
 * verification dialog first. Declining it fails the pay with code 33 before any /api/preRequest is
 * sent. After the game pushes a real name through updateUserInfo, the order goes on to
 * /api/preRequest. There the 100-per-order limit refuses 648.5 with an alert and code 33. An order
 * of 6 then passes: the buy state reaches 1 while code stays -1.
 */
package com.jaltano.bn.verifyname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.platform.BN_Platform;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.sdk.utils.BnSdkStateManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The check before a pay: real name first, then the platform's answer to /api/preRequest. */
@RunWith(RobolectricTestRunner.class)
public class PayCheckTest extends RealNameTestBase {
    @BeforeClass
    public static void setRules() {
        Map<String, Object> v3 = new HashMap<>();
        // open "1" together with fork_limit_pay "1" makes buy require a real name first.
        v3.put("open", "1");
        v3.put("fork_limit_pay", "1");
        STAND_IN.init.content.put("is_verify_v3", v3);
        // A visitor whose prompts for today are used up plays on unverified.
        STAND_IN.realName.verifyV3.put("is_visitor", "1");
        STAND_IN.realName.verifyV3.put("not_verify_limit_witch", "1");
        STAND_IN.realName.verifyV3.put("visitor_tip_cnt", "0");
        STAND_IN.realName.verifyV3.put("not_verify_limit_hour", "2");
        // payLimit 100 makes the server refuse any single order above 100, with the message
        // checked below.
        STAND_IN.realName.payLimit = 100;
    }

    @Test
    public void onlyAVerifiedPlayerThatThePlatformAllowsGoesOnToPay() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login();
        BN_Platform.getInstance().buy(activity, order("6"), answer());
        waitFor(() -> verifyDialog() != null && verifyDialog().getDialog() != null && view(BnR.id.action_button) != null);
        // The pay-gated dialog's action button reads 暂不充值, and tapping it fails the buy.
        assertEquals("暂不充值", ((Button) view(BnR.id.action_button)).getText().toString());
        view(BnR.id.action_button).performClick();
        waitFor(() -> code[0] == 33);
        assertEquals("支付失败", msg[0].getString("msg"));
        // No preRequest was sent, because the refusal came before the server was asked.
        assertTrue(STAND_IN.requests("/api/preRequest").isEmpty());

        // The game pushes the real name it holds itself.
        HashMap<String, Object> user = new HashMap<>();
        user.put("real_name", "王五");
        user.put("real_id", "110101199001011234");
        BN_Platform.getInstance().updateUserInfo(activity, user);
        // updateUserInfo with real_name and real_id marks the player verified without showing the
        // dialog.
        assertTrue(RealNameManager.getInstance().isVerified());

        BN_Platform.getInstance().buy(activity, order("648.5"), answer());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("单笔充值不能超过100元", ((TextView) refusal.findViewById(UIManager.getID(activity, BnR.Id.yhTvContent))).getText().toString());
        // btnRight closes the refusal, and the buy fails with the server's message prefixed by
        // 充值失败.
        refusal.findViewById(UIManager.getID(activity, BnR.Id.btnRight)).performClick();
        waitFor(() -> code[0] == 33);
        assertEquals("充值失败，单笔充值不能超过100元", msg[0].getString("msg"));
        // The amount is sent as total_fee with its fraction dropped, so 648.5 becomes "648".
        assertEquals("648", STAND_IN.requests("/api/preRequest").get(0).param("total_fee"));

        BN_Platform.getInstance().buy(activity, order("6"), answer());
        // The order of 6 passes the server's check: the buy state reaches 1, a second preRequest
        // is logged and no answer code has come back.
        waitFor(() -> BnSdkStateManager.getInstance().getBuyState() == 1);
        assertEquals(2, STAND_IN.requests("/api/preRequest").size());
        assertEquals(-1, code[0]);
    }

    /**
     * Builds an order with every listed field set to "1" except notify_url, plus the given amount
     * as a string.
     */
    private static HashMap<String, Object> order(String amount) {
        HashMap<String, Object> order = new HashMap<>();
        for (String key : new String[]{"cp_order_id", "role_id", "role_name", "role_level", "vip_level", "server_id",
                "server_name", "product_count", "product_name", "product_type", "product_id", "desc", "rate", "notify_url"}) {
            order.put(key, key.equals("notify_url") ? "http://game.example/notify" : "1");
        }
        order.put("amount", amount);
        return order;
    }
}
