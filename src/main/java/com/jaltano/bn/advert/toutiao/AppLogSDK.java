/*
 * Wraps the AppLog library for game event reporting. init reads the app name and app ID through a
 * layered config lookup and the channel from SdkManager, and starts AppLog only when all three are
 * present. The lazily created singleton keeps an isInit flag that each reporting method checks
 * first, so login, register, purchase and role events sent before a successful init are dropped
 * with a log line. Failures are caught and logged, and some also upload an error event through
 * BnBugCrashUtils. onResume and onPause pass straight to AppLog.
 */
package com.jaltano.bn.advert.toutiao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltano.sdk.advert.buy.model.MediaOrderInfoModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.JsonUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.Calendar;
import java.util.HashMap;

public class AppLogSDK {
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static AppLogSDK instance;
    /**
     * Becomes true only after AppLog.init returns without throwing, and nothing here resets it, so
     * a failed init leaves every reporting method disabled.
     */
    private boolean isInit = false;

    public static AppLogSDK getInstance() {

        if (instance == null) {
            synchronized (AppLogSDK.class) {
                if (instance == null) {
                    instance = new AppLogSDK();
                }
            }
        }
        return instance;
    }

    private void showLog(String message) {
        BnLog.d("AppLogSDK", message);
    }

    public void init(Context activity) {
        showLog("init advert from toutiao");
        try {
            String appName = getConfig(activity, "AppName");
            String channel = SdkManager.getInstance().getSdkInfo().xmlChannel;
            String appIdStr = getConfig(activity, "AppID");
            // appId stays 0 when the config value is empty, which fails the appId > 0 check below;
            // a non-numeric value throws NumberFormatException and lands in the catch.
            int appId = 0;
            if (!TextUtils.isEmpty(appIdStr)) {
                appId = Integer.parseInt(appIdStr);
            }
            showLog("init toutiao data:appName:" + appName + "   channel:" + channel + "    appID" + appId);
            if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(channel) && appId > 0) {
                // The string appIdStr, not the parsed int, is handed to InitConfig; the parse
                // serves only to check that the ID is a positive number.
                InitConfig config = new InitConfig(appIdStr, channel);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                //默认为true，设置为false时需主动调用start接口启动
                config.setAutoStart(true);
                //初始化
                AppLog.init(activity.getApplicationContext(), config);
                // Set only after AppLog.init has returned, so an exception inside it leaves the
                // flag false.
                isInit = true;
                showLog("init toutiao success");
            }
        } catch(Throwable t) {
            BnBugCrashUtils.uploadEvent("头条-头条初始化失败",BnBugCrashUtils.getErrorStack(t));
            showLog("init advert from toutiao error:" + t.getMessage());
            BnLog.catchLog(t);
        }
    }

    public void start(Activity activity) {
    }

    public void setUserID(String uid) {
        if (!isInit) {
            showLog("setUserID fail , no init");
            return;
        }
        try {
            // Setting the user ID is followed by a login event with fixed type normal and success
            // true, so each forwarded uid also counts as a login.
            AppLog.setUserUniqueID(uid);
            showLog("setUserID , advert from toutiao, uid: " + uid);
            //登录事件
            GameReportHelper.onEventLogin("normal",true);
            showLog("upload login");
        } catch(Throwable t) {
            BnBugCrashUtils.uploadEvent("头条-头条设置Uid上报失败",BnBugCrashUtils.getErrorStack(t));
            BnLog.catchLog(t);
        }
    }

    public void signUp(String type, boolean isSuccess) {
        if (!isInit) {
            showLog("signUp fail , no init");
            return;
        }
        try {
            GameReportHelper.onEventRegister(type, isSuccess);
            showLog("signUp advert from toutiao, the result type:" + type + "   isSuccess:" + isSuccess);
        } catch(Throwable t) {
            BnBugCrashUtils.uploadEvent("头条-头条注册上报失败",BnBugCrashUtils.getErrorStack(t));
            BnLog.catchLog(t);
        }
    }

    public void buy(String productName, String productID, String buyPlatform, boolean isSuccess, int amount, String order_id) {
        BnLog.d("AppLogSDK", "buy , advert from toutiao：" + productName + productID + buyPlatform + isSuccess + amount);
        if (!isInit) {
            showLog("buy fail , no init");
            return;
        }
        // Failed purchases are not reported at all, even though isSuccess is still passed to the
        // report call below, where it is always true.
        if (!isSuccess) {
            BnLog.d("AppLogSDK", "buy fail , no request");
            return;
        }

        // Integer division drops the remainder: an amount of 1999 reports 19, and any amount under
        // 100 reports 0.
        int payNum = amount / 100;

        try {
            //支付上报
            GameReportHelper.onEventPurchase("元宝", productName, productID, 1, buyPlatform, "¥", isSuccess, payNum);
            showLog("buy success , request success");
            // The stored order record is deleted only after the report call returns; if the call
            // throws, the record is kept.
            MediaOrderInfoModel.getInstance().delOrderInfo(order_id);
        } catch(Throwable t) {
            BnBugCrashUtils.uploadEvent("头条-头条支付上报失败",BnBugCrashUtils.getErrorStack(t));
            showLog("buy , advert from toutiao error: " + t.getMessage());
            BnLog.catchLog(t);
        }
    }

    private boolean getTodayPayTimes(String res) {
        Gson gson = new Gson();
        if (StringUtils.isEmpty(res)) {
            return false;
        } else {
            ToutiaoPayTimesEntity data = null;
            try {
                data = gson.fromJson(res, ToutiaoPayTimesEntity.class);
                showLog("buy , get native data : " + data.year + "   " + data.month + "   " + data.day + "   " + data.times);
            } catch(Throwable t) {
                showLog("buy , get native data error: " + t.getMessage());
                BnLog.catchLog(t);
                return false;
            }
            if (TimeUtil.isToday(data.year, data.month, data.day)) {
                return data.times > 2;
            } else {
                return false;
            }
        }
    }

    private void setTodayPayTimes(String res) {
        Calendar calendar = Calendar.getInstance();
        ToutiaoPayTimesEntity data;
        if (StringUtils.isEmpty(res)) {
            data = new ToutiaoPayTimesEntity();
            data.year = calendar.get(Calendar.YEAR);
            data.month = calendar.get(Calendar.MONTH) + 1;
            data.day = calendar.get(Calendar.DAY_OF_MONTH);
            data.times = 0;
        } else {
            try {
                data = new Gson().fromJson(res, ToutiaoPayTimesEntity.class);
            } catch(Throwable t) {
                BnLog.catchLog(t);
                data = new ToutiaoPayTimesEntity();
                data.year = calendar.get(Calendar.YEAR);
                data.month = calendar.get(Calendar.MONTH) + 1;
                data.day = calendar.get(Calendar.DAY_OF_MONTH);
                data.times = 0;
            }
        }
        if (TimeUtil.isToday(data.year, data.month, data.day)) {
            data.times++;
        } else {
            data = new ToutiaoPayTimesEntity();
            data.year = calendar.get(Calendar.YEAR);
            data.month = calendar.get(Calendar.MONTH) + 1;
            data.day = calendar.get(Calendar.DAY_OF_MONTH);
            data.times = 1;
        }
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            String json = gson.toJson(data);
            showLog("buy , save data to native : " + json);
            SharePreUtils.putString("toutiao_pay_times", json);
        } catch(Throwable t) {
            SharePreUtils.putString("toutiao_pay_times", null);
            showLog("buy , save data to native  error: " + t.getMessage());
            BnLog.catchLog(t);
        }
    }

    public void onResume(Activity activity) {
        showLog("onResume start");
        // There is no isInit check here, so this reaches AppLog even when init failed or never
        // ran.
        AppLog.onResume(activity);
    }

    public void onPause(Activity activity) {
        showLog("onPause start");
        AppLog.onPause(activity);
    }

    /**
     * Looks up one key in three sources in turn: the bn_tt entry from getWalleData, the
     * app_log_config.json read by getMetaInfFile using SdkManager's app context, then the bundled
     * asset bnsdk/config/app_log_config.json. The first two win only with a non-empty value, and
     * the last one's result is returned as is. Example: AppID empty in the first source and 123 in
     * the second returns 123. If every source is empty, the empty string is returned.
     */
    private String getConfig(Context activity, String key) {
        String config = "";
        String wallFileData = BnFileUtils.getWalleData(activity, "bn_tt");
        if (!TextUtils.isEmpty(wallFileData)) {
            config = JsonUtils.getJsonDataValue(wallFileData,key);
            if (!TextUtils.isEmpty(config)) {
                return config;
            }
        }
        String apkFileData = BnFileUtils.getMetaInfFile(SdkManager.getInstance().getAppContext(),"app_log_config.json");
        if (!TextUtils.isEmpty(apkFileData)) {
            config = JsonUtils.getJsonDataValue(apkFileData,key);
            if (!TextUtils.isEmpty(config)) {
                return config;
            }
        }

        String projectFileData = AssetsUtils.getFile(activity, "bnsdk/config/app_log_config.json");
        if (!TextUtils.isEmpty(projectFileData)) {
            return JsonUtils.getJsonDataValue(projectFileData,key);
        }
        return config;
    }

    public void exitGame(Activity activity) {
    }

    public void login(Activity activity) {
    }

    public void stop(Activity activity) {
    }

    public void openExitView(Activity activity, int type) {
    }


    public void createRole(HashMap<String, Object> object) {
        if (!isInit) {
            showLog("createRole fail , no init");
            return;
        }
        try {
            String roleId = "";
            // A null map or missing rid reports an empty role ID; a non-String rid throws
            // ClassCastException, which is caught and logged, so no event is sent.
            if (object != null && object.containsKey("rid")) {
                roleId = (String)object.get("rid");
            }
            //建角时设置角色ID
            GameReportHelper.onEventCreateGameRole(roleId);
            showLog("createRole");
        } catch(Throwable t) {
            BnLog.catchLog(t);
        }
    }

    public void uploadRole(HashMap<String, Object> object) {
        if (!isInit) {
            showLog("uploadRole fail, no init");
            return;
        }
        try {
            int myAchievement = -1;
            if (object != null && object.containsKey("rl")) {
                // String.valueOf lets rl be an Integer or a numeric String; a non-numeric value
                // throws and is caught, so no event is sent.
                myAchievement = Integer.parseInt(String.valueOf(object.get("rl")));
            }
            // -1 marks a missing level and skips the report, so an actual level of -1 is never
            // sent either.
            if (myAchievement == -1) {
                showLog("uploadRole roleLevel is " + myAchievement);
                return;
            }
            //上报角色等级
            GameReportHelper.onEventUpdateLevel(myAchievement);
            showLog("uploadRole");
        } catch(Throwable t) {
            BnLog.catchLog(t);
        }
    }
}
