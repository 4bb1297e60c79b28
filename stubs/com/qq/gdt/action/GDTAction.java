// Stand-in for the Tencent GDT user-action SDK (not served by any registry): nothing is sent, actions are only logged.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey, String channelId) {
        Log.d(TAG, "init userActionSetId: " + userActionSetId + ", channelId: " + channelId);
    }

    public static void setUserUniqueId(String id) {
        Log.d(TAG, "setUserUniqueId " + id);
    }

    public static void logAction(String actionType) {
        Log.d(TAG, "logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        Log.d(TAG, "logAction " + actionType + " " + actionParam);
    }
}
