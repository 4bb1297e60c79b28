/*
 * Runs on the worker thread started by startAliPay. It decodes the URL-encoded Alipay string as
 * UTF-8 and passes it, with the current pay Activity, to NativeBuyModel.apBuy. When that call
 * returns, it posts a result query to the main thread. If the pay context is not an Activity, or
 * any step throws, it reports the error and posts an ErrorRunnable to the main thread instead.
 */
package com.jaltano.sdk.bnpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;

import java.net.URLDecoder;

/**
 * 支付宝支付runnable
 */
final class AliPayRunnable implements Runnable {

    private String url;
    /**
     * The posted main-thread runnables reach the dialog through this field, as owner.owner.
     */
    final BnPayNativeDialogFragment owner;

    AliPayRunnable(BnPayNativeDialogFragment dialog, String aliUrl) {
        owner = dialog;
        url = aliUrl;
    }

    @Override
    public void run() {
        try {
            Context context = BnSdkStateManager.getInstance().payContext;
            if (context instanceof Activity) {
                String decode = URLDecoder.decode(url, "UTF-8");
                NativeBuyModel model = NativeBuyModel.getInstance();
                model.apBuy((Activity) context, decode);
                //支付结束后在主线程查询订单结果
                new Handler(Looper.getMainLooper())
                        .post(new QueryResultRunnable(this));
                return;
            }
        } catch (Throwable e) {
            String msg = BnBugCrashUtils.getErrorStack(e);
            BnBugCrashUtils.uploadPayEvent("支付-原生支付页面支付跳转支付宝错误", msg);
            BnLog.catchLog(e);
        }
        // Both failure paths end here: a context that is not an Activity, and a caught throwable.
        new Handler(Looper.getMainLooper())
                .post(new ErrorRunnable(this));
    }
}
