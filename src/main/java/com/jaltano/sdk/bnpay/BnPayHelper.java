/*
 * Routes a pay callback URL by its scheme to one handler of OnSwitchPayCallBack.
 */
package com.jaltano.sdk.bnpay;

import android.text.TextUtils;

public class BnPayHelper {

    /**
     * Returns silently when there is no callback, and an empty URL reports error. The text before
     * the first ':' picks the branch: http or https, weixin, f23ed13e, or anything else.
     */
    public static void switchPay(String callBackUrl, OnSwitchPayCallBack onBnSwitchPayCallBack) {
        if (onBnSwitchPayCallBack == null)
            return;

        if (TextUtils.isEmpty(callBackUrl)) {
            onBnSwitchPayCallBack.error("不存在回调链接");
            return;
        }


        String[] type = callBackUrl.split(":");
        // split drops trailing empty strings, so "abc:" gives ["abc"] and is reported as a format
        // error.
        if (type.length <= 1) {
            onBnSwitchPayCallBack.error("支付链接格式错误");
            return;
        }

        switch (type[0]) {
            case "https":
            case "http":
                onBnSwitchPayCallBack.onHttpCallBack(callBackUrl);
                break;
            case "weixin":
                onBnSwitchPayCallBack.onWxCallBack(callBackUrl);
                break;
            case "f23ed13e": {
                //返回值是以"://"和"/" 为分割符的String[]
                String[] array = callBackUrl.split("://|/");
                if (array == null || array.length <= 1) {
                    onBnSwitchPayCallBack.onOtherCallBack(callBackUrl);
                } else {
                    onBnSwitchPayCallBack.onBnCallBack(array);
                }
                break;
            }
            default:
                onBnSwitchPayCallBack.onOtherCallBack(callBackUrl);
                break;
        }
    }


    public interface OnSwitchPayCallBack {
        void onHttpCallBack(String url);

        void onWxCallBack(String url);

        void onBnCallBack(String[] result);

        void onOtherCallBack(String url);

        void error(String msg);
    }
}
