// Stand-in for the Alipay client SDK (com.alipay.sdk:alipaysdk-android, not served to this build): no payment is
// made; payV2 answers resultStatus "6001" (cancelled, unpaid) unless a test calls succeedNextPay(), which makes the
// next answer "9000".
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean nextPaySucceeds = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 answers "9000" (paid). */
    public static void succeedNextPay() {
        nextPaySucceeds = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        boolean paid = nextPaySucceeds;
        nextPaySucceeds = false;
        Log.d("PayTask", "payV2 paid: " + paid);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}
