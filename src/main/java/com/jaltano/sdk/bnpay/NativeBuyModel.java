package com.jaltano.sdk.bnpay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.jaltano.sdk.statistics.BnLog;

import java.util.Map;

/**
 * 原生支付宝支付
 */
public class NativeBuyModel {
    /**
     * Created eagerly. The class holds no state, so one shared instance needs no locking.
     */
    private static final NativeBuyModel nativeBuyModel = new NativeBuyModel();

    private NativeBuyModel() { }

    public static NativeBuyModel getInstance() {
        return nativeBuyModel;
    }

    /**
     * Blocks until the Alipay flow returns, so it must run on a worker thread.
     *
     * @param orderInfo 服务端返回的订单信息
     * @return 支付结果, "resultStatus" 为 "9000" 时支付成功
     */
    public Map<String, String> apBuy(Activity activity, String orderInfo) {
        PayTask payTask = new PayTask(activity);
        // Passing true asks the Alipay SDK to show its loading indicator while paying.
        Map<String, String> result = payTask.payV2(orderInfo, true);
        // The result can be null. The log allows for that, but callers get the null back.
        BnLog.d("NativeBuyModel", "ap buy resultStatus: " + (result == null ? null : result.get("resultStatus")));
        return result;
    }
}
