// Stand-in for the Xiaomi analytics SDK (not served by any registry): nothing is sent, tracked actions are only logged.
package com.xiaomi.analytics;

public class Actions {
    public static Action newCustomAction() {
        return new Action();
    }
}
