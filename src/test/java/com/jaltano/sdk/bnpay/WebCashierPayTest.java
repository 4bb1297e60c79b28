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
import com.jaltano.standin.PayRoutes;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebCashierPayTest extends PayTestBase {

    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theWebCashierPlacesTheSignedOrderAndReportsItPaidOnceThePlatformHasIt() throws Exception {
        launchAndLogin("payer01");
        page.sdkPay(order("cp-1001", "600").toString());

        DialogFragment cashier = fragment("pay_dialog");
        WebView web = (WebView) ((FrameLayout) cashier.getDialog().findViewById(id(BnR.Id.yhFlContent))).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        String cashierUrl = shadow.getLastLoadedUrl();
        assertTrue(cashierUrl, cashierUrl.startsWith(STAND_IN.url() + "/index/web?app_id=1001&"));
        assertTrue(cashierUrl, cashierUrl.contains("&total_fee=600&"));
        // As a WebView sends it: non-ASCII percent-encoded.
        assertTrue(http(URI.create(cashierUrl).toASCIIString(), null).contains("<h2>60钻石</h2>"));

        // The page's part: it asks for the signed order through the bridge and gets it in its callback.
        ((SendCpData) shadow.getJavascriptInterface("android"))
                .jsCall("{\"action\":\"cpinfo\",\"callbackName\":\"onOrder\",\"payType\":\"20\",\"showNav\":\"0\"}");
        waitFor(() -> shadow.getLastEvaluatedJavascript() != null);
        String call = shadow.getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("javascript:onOrder({"));
        JSONObject signed = new JSONObject(call.substring("javascript:onOrder(".length(), call.length() - 1));
        assertEquals("cp-1001", signed.getString("cp_trade_no"));
        assertEquals("20", signed.getString("pay_type"));

        // It places the order (the platform checks the sign), tells the SDK the order number and opens WeChat.
        StringBuilder form = new StringBuilder();
        for (Iterator<String> keys = signed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.append(key).append('=').append(URLEncoder.encode(String.valueOf(signed.get(key)), "UTF-8")).append('&');
        }
        JSONObject placed = new JSONObject(http(STAND_IN.url() + "/api/request", form.toString()));
        assertEquals(placed.toString(), "1", placed.getString("ret"));
        String orderSn = placed.getJSONObject("content").getString("order_sn");
        PayRoutes.Order order = STAND_IN.pay.orders.get(orderSn);
        assertEquals("600", order.params.get("total_fee"));
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "f23ed13e://order_info/" + orderSn);
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, placed.getJSONObject("content").getString("url"));

        Intent wechat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertTrue(wechat.getDataString().startsWith("weixin://wap/pay?"));
        DialogFragment loading = fragment("loading_dialog");
        waitFor(() -> loading.getView() != null && loading.getView().getVisibility() == View.VISIBLE);
        assertEquals("正在打开微信", ((TextView) loading.getView().findViewById(id(BnR.Id.yhTvContent))).getText().toString());
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("loading_dialog") == null);

        // Paid on the platform: the page sees it and closes with "paid".
        assertEquals("0", new JSONObject(http(STAND_IN.url() + "/index/web/state", "order_sn=" + orderSn))
                .getJSONObject("content").get("status").toString());
        STAND_IN.pay.markPaid(orderSn);
        assertEquals("1", new JSONObject(http(STAND_IN.url() + "/index/web/state", "order_sn=" + orderSn))
                .getJSONObject("content").get("status").toString());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "f23ed13e://pclose/1");
        JSONObject result = pageResult("sdkPayCallBack");
        assertEquals(32, result.getInt("code"));
        assertNull(activity.getFragmentManager().findFragmentByTag("pay_dialog"));
    }
}
