/*
 * JS bridge for the payment page. Each jsCall passes the page's single string to the listener set
 * by setOnJsCallListener, and a later set replaces the earlier listener.
 */
package com.jaltano.sdk.bnpay;

import android.webkit.JavascriptInterface;

/**
 * 支付页面的js接口, 以 "android" 注入页面
 */
public class SendCpData {

    private OnJsCallListener onJsCallListener;

    public void setOnJsCallListener(OnJsCallListener onJsCallListener) {
        this.onJsCallListener = onJsCallListener;
    }

    /**
     * 页面调用: android.jsCall(json)
     *
     * @param jsCallData 页面传回的json数据
     */
    @JavascriptInterface
    public void jsCall(String jsCallData) {
        // With no listener set, the page data is dropped without any error reaching the page.
        if (onJsCallListener != null) {
            onJsCallListener.jsCall(jsCallData);
        }
    }

    public interface OnJsCallListener {
        void jsCall(String jsCallData);
    }
}
