// Stand-in for the ByteDance RangersAppLog SDK (not served by any registry): nothing is sent, events are only logged.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {
    public static void onEventLogin(String method, boolean isSuccess) {
        Log.d(AppLog.TAG, "onEventLogin " + method + " " + isSuccess);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d(AppLog.TAG, "onEventRegister " + method + " " + isSuccess);
    }

    /**
     * Only logs the fields; the real helper turns them into a purchase event sent through AppLog.
     */
    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.d(AppLog.TAG, "onEventPurchase " + contentType + " " + contentName + " " + contentId + " " + contentNumber + " "
                + paymentChannel + " " + currency + " " + isSuccess + " " + currencyAmount);
    }

    public static void onEventCreateGameRole(String roleId) {
        Log.d(AppLog.TAG, "onEventCreateGameRole " + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        Log.d(AppLog.TAG, "onEventUpdateLevel " + level);
    }
}
