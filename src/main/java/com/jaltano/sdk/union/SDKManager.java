/*
 * Provides H5 game settings gathered from other holders: the game URL from BnSdkData, the URL
 * replacement rules from InitEntity.replace_lp turned into a JSONArray, and the screen orientation
 * from SdkManager's sdk info as a string code. One eagerly created static instance serves all
 * callers.
 */
package com.jaltano.sdk.union;

import android.content.pm.ActivityInfo;

import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.SdkManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 2.x H5 游戏数据：游戏地址、替换规则、屏幕方向
 */
public class SDKManager {

    private static final SDKManager instance = new SDKManager();

    // 是否走支付页面
    private static boolean isPayActivity = false;

    public static SDKManager getInstance() {
        return instance;
    }

    public static void setIsPayActivity(boolean isPayActivity) {
        SDKManager.isPayActivity = isPayActivity;
    }

    public String getH5Url() {
        return BnSdkData.getInstance().getGameUrl();
    }

    /**
     * @return [{intercept, replace}]，无初始化数据时为 null
     */
    public JSONArray getReplaceH5Url() {
        InitEntity initEntity = BnSdkData.getInstance().getInitData();
        // With no init data yet, or no rules, the result is null rather than an empty array, so
        // callers must check for null.
        if (initEntity == null || initEntity.replace_lp == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (InitEntity.ReplaceLp replaceLp : initEntity.replace_lp) {
                JSONObject object = new JSONObject();
                object.put("intercept", replaceLp.intercept);
                object.put("replace", replaceLp.replace);
                array.put(object);
            }
        } catch (Throwable e) {
            // An exception in the middle of the loop is logged, and the array built so far is
            // returned; it may then hold fewer rules than replace_lp.
            BnLog.catchLog(e);
        }
        return array;
    }

    /**
     * @return "0" 竖屏, "1" 横屏, 其他为空
     */
    public String getOrientation() {
        int orientation = SdkManager.getInstance().getSdkInfo().orientation;
        // Only the two sensor orientations are mapped. Fixed portrait, fixed landscape and every
        // other value return the empty string.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            return "0";
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            return "1";
        }
        return "";
    }
}
