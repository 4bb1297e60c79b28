/*
 * Follows one payment through the web cashier. sdkPay opens pay_dialog with a WebView on the
 * cashier URL, the page asks the SDK for the signed order through the "android" JavaScript
 * interface, and the links the page loads are then passed to the WebViewClient. A weixin link
 * starts an ACTION_VIEW intent and shows a loading dialog, and the close link ends the payment
 * with code 32.
 */
package com.jaltano.sdk.bnpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltano.sdk.BnR;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebCashierPayTest extends PayTestBase {

    @Test
    public void theWebCashierSignsTheOrderForItsPageOpensWeChatAndReportsThePaidClose() throws Exception {
        launchAndLogin("payer01");
        page.sdkPay(order("cp-1001", "600").toString());

        DialogFragment cashier = fragment("pay_dialog");
        // The cashier WebView is the first child of the yhFlContent frame.
        WebView web = (WebView) ((FrameLayout) cashier.getDialog().findViewById(id(BnR.Id.yhFlContent))).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        String cashierUrl = shadow.getLastLoadedUrl();
        // The query carries app_id 1001, and the order's amount of 600 appears in it as total_fee.
        assertTrue(cashierUrl, cashierUrl.startsWith(STAND_IN.url() + "/index/web?app_id=1001&"));
        assertTrue(cashierUrl, cashierUrl.contains("&total_fee=600&"));

        // The page's part: it asks for the signed order through the bridge and gets it in its callback.
        ((SendCpData) shadow.getJavascriptInterface("android"))
                .jsCall("{\"action\":\"cpinfo\",\"callbackName\":\"onOrder\",\"payType\":\"20\",\"showNav\":\"0\"}");
        waitFor(() -> shadow.getLastEvaluatedJavascript() != null);
        String call = shadow.getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("javascript:onOrder({"));
        // Strips the 19-character "javascript:onOrder(" prefix and the closing parenthesis, which
        // leaves the JSON the page's callback receives.
        JSONObject signed = new JSONObject(call.substring("javascript:onOrder(".length(), call.length() - 1));
        // The order's cp_order_id is sent back as cp_trade_no, and pay_type repeats the payType
        // "20" from the request.
        assertEquals("cp-1001", signed.getString("cp_trade_no"));
        assertEquals("20", signed.getString("pay_type"));

        // It places the order and hands the SDK its WeChat link.
        String link = "weixin://pay?order_sn=SN1001_1";
        // Calls the client directly, as the WebView would on navigation, so no page is actually
        // loaded.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);

        Intent wechat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals(link, wechat.getDataString());
        DialogFragment loading = fragment("loading_dialog");
        waitFor(() -> loading.getView() != null && loading.getView().getVisibility() == View.VISIBLE);
        assertEquals("正在打开微信", ((TextView) loading.getView().findViewById(id(BnR.Id.yhTvContent))).getText().toString());
        // The loading dialog goes away on its own, without any further input from the test.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("loading_dialog") == null);

        // Paid: the page closes with "paid".
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "f23ed13e://pclose/1");
        // The close link ending in /1 is the one the test expects to report code 32 and dismiss
        // the cashier.
        JSONObject result = pageResult("sdkPayCallBack");
        assertEquals(32, result.getInt("code"));
        assertNull(activity.getFragmentManager().findFragmentByTag("pay_dialog"));
    }
}
