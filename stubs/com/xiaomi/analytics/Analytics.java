// Stand-in for the Xiaomi analytics SDK (not served by any registry): nothing is sent, tracked actions are only logged.
package com.xiaomi.analytics;

import android.content.Context;

public class Analytics {
    private static volatile Analytics instance;

    private Analytics() {
    }

    public static Analytics getInstance(Context context) {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics();
                }
            }
        }
        return instance;
    }

    public Tracker getTracker(String configKey) {
        return new Tracker(configKey);
    }
}
