/*
 * Runs the native buy on a worker thread with the decoded pay URL and the SDK's payContext, then
 * hands the outcome to the main looper. Only a result map whose resultStatus is "9000" counts as
 * success: it sets the fragment's resultCode to 1 and posts ApBuySuccessTask. Every other path,
 * including a non-Activity context, a missing key or any exception, posts ApBuyFailTask.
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
import java.util.Map;

final class PayAppBuyTask implements Runnable {

    private String payUrl;
    /**
     * Package-visible so the posted success and fail tasks can reach the dialog.
     */
    final BnPayDialogFragment fragment;

    PayAppBuyTask(BnPayDialogFragment fragment, String params) {
        this.fragment = fragment;
        payUrl = params;
    }

    @Override
    public void run() {
        try {
            String url = URLDecoder.decode(payUrl, "UTF-8");
            Context context = BnSdkStateManager.getInstance().payContext;
            if (context instanceof android.app.Activity) {
                Map<String, String> result = NativeBuyModel.getInstance().apBuy((Activity) context, url);
                if (result != null && result.containsKey("resultStatus")) {
                    if ("9000".equals(result.get("resultStatus"))) {
                        this.fragment.resultCode = 1;
                        new Handler(Looper.getMainLooper()).post(new ApBuySuccessTask(this));
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
            BnBugCrashUtils.uploadPayEvent("支付-支付跳转应用宝错误", BnBugCrashUtils.getErrorStack(e));
        }
        new Handler(Looper.getMainLooper()).post(new ApBuyFailTask(this));
    }
}
