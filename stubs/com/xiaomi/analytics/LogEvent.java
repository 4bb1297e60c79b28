// Stand-in for the Xiaomi analytics SDK (not served by any registry): nothing is sent, tracked actions are only logged.
package com.xiaomi.analytics;

public class LogEvent {
    public enum IdType {
        TYPE_IMEI
    }
}
