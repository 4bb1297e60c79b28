// Stand-in for the Xiaomi analytics SDK (not served by any registry): nothing is sent, tracked actions are only logged.
package com.xiaomi.analytics;

import android.util.Log;

public class Tracker {
    private final String configKey;

    Tracker(String configKey) {
        this.configKey = configKey;
    }

    public void track(String pkg, Action action, LogEvent.IdType idType) {
        Log.d("XiaomiAnalytics", "track config: " + configKey + ", pkg: " + pkg + ", idType: " + idType + ", action: " + action);
    }
}
