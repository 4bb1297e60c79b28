package com.jaltano.sdk.bnpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jaltano.sdk.BnR;
import com.jaltano.standin.PayRoutes;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel's pay (the Xiaomi stand-in) behind the platform's pay switch: init answer is_sw_bn "0". */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest extends PayTestBase {

    @BeforeClass
    public static void stayOnTheChannel() {
        STAND_IN.init.content.put("is_sw_bn", "0");
    }

    @Test
    public void theSwitchSendsPayToTheChannelWithAServerOrderOrToThePlatformCashier() throws Exception {
        launchAndLogin(null);

        // The switch says "channel": the platform issues the order, the channel takes the payment.
        MiCommplatform.succeedNextPay();
        // The switch is read from is_sw_bn "0", which is set before launch, so this pay goes to
        // the channel with an order issued by the platform.
        page.sdkPay(order("cp-5001", "600").toString());
        JSONObject result = pageResult("sdkPayCallBack");
        assertEquals(32, result.getInt("code"));
        // The switch query carries the logged-in player's user_id.
        assertFalse(STAND_IN.requests("/api/ysdksw").get(0).param("user_id").isEmpty());
        PayRoutes.Order order = STAND_IN.pay.lastOrder();
        assertEquals("cp-5001", order.params.get("cp_trade_no"));

        // An order the platform refuses: its message in the error dialog, then a failure.
        STAND_IN.pay.maxAmount = 500;
        page.sdkPay(order("cp-5002", "600").toString());
        DialogFragment error = fragment("login_error_dialog");
        WebView message = (WebView) ((FrameLayout) error.getView().findViewById(id(BnR.Id.flWeb))).getChildAt(0);
        assertEquals("<p>单笔充值金额超出限制</p>", shadowOf(message).getLastLoadDataWithBaseURL().data);
        click(error.getView(), BnR.Id.btnSure);
        assertEquals(33, pageResult("sdkPayCallBack").getInt("code"));
        // The refused order leaves the last recorded order unchanged.
        assertEquals(order, STAND_IN.pay.lastOrder());

        // The switch says "platform": the platform's cashier opens instead.
        STAND_IN.pay.platformPayApps.add("1001");
        page.sdkPay(order("cp-5003", "600").toString());
        assertNotNull(fragment("pay_dialog"));
        // This counts /api/request calls over the whole test: two after the three pays.
        assertEquals(2, STAND_IN.requests("/api/request").size());
    }
}
