// Stand-in for the Baidu action (OCPC) SDK (not served by any registry): nothing is sent, actions are only logged.
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class BaiduAction {
    private static final String TAG = "BaiduAction";

    /**
     * Context and appSecretKey are ignored here; the real init needs both to set up reporting.
     */
    public static void init(Context context, long userActionSetId, String appSecretKey) {
        Log.d(TAG, "init userActionSetId: " + userActionSetId);
    }

    public static void setPrivacyStatus(int status) {
        Log.d(TAG, "setPrivacyStatus " + status);
    }

    public static void setActivateInterval(Context context, int minutes) {
        Log.d(TAG, "setActivateInterval " + minutes);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
    }

    public static void logAction(String actionType) {
        Log.d(TAG, "logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        Log.d(TAG, "logAction " + actionType + " " + actionParam);
    }
}
