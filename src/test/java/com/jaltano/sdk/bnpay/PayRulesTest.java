/*
 * Checks that the SDK's pay entry points refuse bad orders and overlapping payments, for a player
 * logged in through PayTestBase's shared flow. Orders go in two ways: as JSON text through the
 * page bridge's sdkPay, and as a map through BN_Platform.buy. The test then inspects the pay
 * callbacks and the cashier fragment tagged pay_dialog.
 */
package com.jaltano.sdk.bnpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.platform.BN_Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest extends PayTestBase {

    /**
     * Copies each top-level key of the JSON order into a HashMap, which is the form
     * BN_Platform.buy takes; each value keeps the type order.get returns.
     */
    private static HashMap<String, Object> map(JSONObject order) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, order.get(key));
        }
        return map;
    }

    @Test
    public void anOrderWithoutAKeyOrWithABadAmountFailsAndOnlyOnePayRunsAtATime() throws Exception {
        launchAndLogin("payer02");
        JSONObject noDesc = order("cp-2001", "600");
        // Dropping desc leaves 14 of the 15 keys that order() builds, and the page gets code 33
        // with the missing-parameter message.
        noDesc.remove("desc");
        page.sdkPay(noDesc.toString());
        JSONObject result = pageResult("sdkPayCallBack");
        assertEquals(33, result.getInt("code"));
        assertEquals("订单参数缺失，支付失败", result.getString("msg"));

        // A non-numeric amount also gets code 33, but with the amount-error message, and neither
        // bad order opens a cashier.
        page.sdkPay(order("cp-2002", "six").toString());
        result = pageResult("sdkPayCallBack");
        assertEquals(33, result.getInt("code"));
        assertEquals("订单金额错误，支付失败", result.getString("msg"));
        assertNull(activity.getFragmentManager().findFragmentByTag("pay_dialog"));

        // A second order while the cashier is open is refused; the open cashier still answers its own order.
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        BN_Platform.getInstance().buy(activity, map(order("cp-2003", "600")), (code, data) -> first.add(code));
        // Waits for the first order's cashier, so that the second buy is made while it is open.
        DialogFragment cashier = fragment("pay_dialog");
        BN_Platform.getInstance().buy(activity, map(order("cp-2004", "1200")), (code, data) -> second.add(code));
        // Runs the main looper so the refusal toast posted by the second buy is shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在支付中，请勿重复操作", ShadowToast.getTextOfLatestToast());
        // The SDK still holds the first order, with amount 600 and not the refused 1200.
        assertEquals("600", BnPaySDK.getInstance().getOrders().get("amount"));

        click(cashier.getDialog().getWindow().getDecorView(), BnR.Id.ivBack);
        // Backing out of the cashier answers the first callback with 34, while the refused order's
        // callback is never called.
        waitFor(() -> !first.isEmpty());
        assertEquals(Integer.valueOf(34), first.get(0));
        assertTrue(second.isEmpty());
        assertNull(activity.getFragmentManager().findFragmentByTag("pay_dialog"));
    }
}
