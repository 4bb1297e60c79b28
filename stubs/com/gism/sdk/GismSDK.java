// Stand-in for the UC/Aligames Gism SDK (not served by any registry): nothing is sent, events are only logged.
package com.gism.sdk;

import android.util.Log;

import com.gism.sdk.event.GismEvent;

public class GismSDK {
    private static final String TAG = "GismSDK";

    public static void debug() {
        Log.d(TAG, "debug on");
    }

    public static void init(GismConfig config) {
        Log.d(TAG, "init appID: " + config.appID + ", appName: " + config.appName + ", channel: " + config.appChannel);
    }

    public static void onLaunchApp() {
        Log.d(TAG, "onLaunchApp");
    }

    public static void onEvent(GismEvent event) {
        Log.d(TAG, "onEvent " + event);
    }

    public static void onExitApp() {
        Log.d(TAG, "onExitApp");
    }
}
