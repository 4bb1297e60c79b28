/*
 * Checks the pay gate for accounts without a bound phone. With open_pay_bp set to "1" in the init
 * content and the special game type set to "1", sdkPay shows a hint dialog instead of the cashier.
 * The left button ends the payment with code 33, the right button opens the phone-binding dialog,
 * and neither opens pay_dialog.
 */
package com.jaltano.sdk.bnpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.SdkManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindingGateTest extends PayTestBase {

    @BeforeClass
    public static void payNeedsABoundPhone() {
        // Set in @BeforeClass, before any test builds the activity, so the init content already
        // carries the value when the SDK starts.
        STAND_IN.init.content.put("open_pay_bp", "1");
    }

    private Dialog hint() throws Exception {
        // The latest dialog must be showing and must hold btnRight before it counts as the hint.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id(BnR.Id.btnRight)) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anAccountWithoutAPhoneIsAskedToBindOneBeforePaying() throws Exception {
        // The host's manifest value BN_SPECIAL_GAME_TYPE, read at the app's start.
        SdkManager.getInstance().getSdkInfo().specialGameType = "1";
        launchAndLogin("payer04");

        page.sdkPay(order("cp-4001", "600").toString());
        Dialog hint = hint();
        assertEquals("当前账号未绑定手机，无法支付，请及时进行绑定。",
                ((TextView) hint.findViewById(id(BnR.Id.yhTvContent))).getText().toString());
        click(hint.getWindow().getDecorView(), BnR.Id.btnLeft);
        JSONObject result = pageResult("sdkPayCallBack");
        assertEquals(33, result.getInt("code"));
        assertEquals("未绑定手机无法支付", result.getString("msg"));
        assertFalse(hint.isShowing());
        // Declining the binding removes the hint and still opens no cashier.
        assertNull(activity.getFragmentManager().findFragmentByTag("pay_dialog"));

        page.sdkPay(order("cp-4002", "600").toString());
        hint = hint();
        click(hint.getWindow().getDecorView(), BnR.Id.btnRight);
        // Waiting on bingding_phone_dialog, the tag as it is spelled, confirms that the right
        // button leads to binding rather than to the cashier.
        fragment("bingding_phone_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("pay_dialog"));
    }
}
