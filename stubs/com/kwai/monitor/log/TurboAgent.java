// Stand-in for the Kuaishou Turbo monitor SDK (not served by any registry): nothing is sent, events are only logged.
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/**
 * Each method only logs at debug level; init prints four config fields and never uses the OAID
 * proxy.
 */
public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.d(TAG, "init appId: " + config.appId + ", appName: " + config.appName + ", channel: " + config.appChannel
                + ", debug: " + config.enableDebug);
    }

    public static void onRegister() {
        Log.d(TAG, "onRegister");
    }

    public static void onPay(double amount) {
        Log.d(TAG, "onPay " + amount);
    }

    public static void onGameCreateRole(String roleName) {
        Log.d(TAG, "onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        Log.d(TAG, "onGameUpgradeRole " + level);
    }

    public static void onPageResume(Activity activity) {
        Log.d(TAG, "onPageResume " + activity);
    }

    public static void onPagePause(Activity activity) {
        Log.d(TAG, "onPagePause " + activity);
    }
}
