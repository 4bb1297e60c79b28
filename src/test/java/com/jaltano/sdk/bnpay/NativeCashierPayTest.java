package com.jaltano.sdk.bnpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.standin.PayRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeCashierPayTest extends PayTestBase {

    private String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    @Test
    public void theNativeCashierReportsWhatThePlatformSaysOfTheOrder() throws Exception {
        // The host's manifest: the native cashier, with native Alipay.
        ManifestUtils.getApplicationInfo().metaData.putString("BN_CHANGE_PAY_PAGE", "true");
        ManifestUtils.getApplicationInfo().metaData.putString("BN_NATIVE_BUY", "true");
        launchAndLogin("payer03");

        // WeChat (the default choice): the player comes back from WeChat without having paid.
        page.sdkPay(order("cp-3001", "1990").toString());
        View view = fragment("pay_dialog").getView();
        assertEquals("60钻石", text(view, BnR.Id.tvProductName));
        // The order amount of 1990 is shown divided by 100, as 19.9.
        assertEquals("19.9", text(view, BnR.Id.tvProductAmount));
        click(view, BnR.Id.btnOk);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent wechat = shadowOf(activity).getNextStartedActivity();
        assertTrue(wechat.getDataString().startsWith("weixin://pay?"));
        PayRoutes.Order unpaid = STAND_IN.pay.lastOrder();
        assertEquals("20", unpaid.params.get("pay_type"));
        // Pausing and resuming stands for the return from the payment app, after which the cashier
        // checks the order's status.
        controller.pause().resume();
        JSONObject result = pageResult("sdkPayCallBack");
        assertEquals(33, result.getInt("code"));
        assertEquals(unpaid.orderSn, STAND_IN.requests("/api/backState").get(0).param("order_sn"));
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("pay_dialog") == null);

        // Alipay: paid there, and the platform has the payment when the cashier asks.
        page.sdkPay(order("cp-3002", "600").toString());
        view = fragment("pay_dialog").getView();
        click(view, BnR.Id.rlAlipay);
        PayTask.succeedNextPay();
        // No looper turn before markPaid: the cashier's query must find the payment already held.
        view.findViewById(id(BnR.Id.btnOk)).performClick();
        for (int i = 0; i < 300 && STAND_IN.pay.lastOrder() == unpaid; i++) {
            Thread.sleep(10);
        }
        PayRoutes.Order paid = STAND_IN.pay.lastOrder();
        assertEquals("cp-3002", paid.params.get("cp_trade_no"));
        assertEquals("10", paid.params.get("pay_type"));
        STAND_IN.pay.markPaid(paid.orderSn);
        result = pageResult("sdkPayCallBack");
        assertEquals(32, result.getInt("code"));
        assertNull(activity.getFragmentManager().findFragmentByTag("pay_dialog"));
    }
}
