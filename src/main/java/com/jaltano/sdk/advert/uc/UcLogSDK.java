/*
 * Forwards game lifecycle events (launch, registration, role creation, level-up, payment and exit)
 * to the Gism analytics SDK through a lazily created singleton. init must run first with an
 * Application context. It reads appID and appName through getConfig and sets isInit, which every
 * event method except exitGame checks before reporting. Each call into GismSDK catches any
 * Throwable and logs it through BnLog, so reporting failures never reach the caller. Payments are
 * reported only when successful, with the amount converted from fen, and the stored order is then
 * removed from MediaOrderInfoModel. isPaid and getCacheList read a per-app JSON cache of
 * UcLogPayV2Entity records to check whether the logged-in user already has an entry for today.
 */
package com.jaltano.sdk.advert.uc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.event.PayGismEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.sdk.advert.buy.model.MediaOrderInfoModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.JsonUtils;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * UC 统计接口
 */
public class UcLogSDK {

    /**
     * Becomes true only after GismSDK.init returns without throwing; until then the guarded event
     * methods log and return.
     */
    private boolean isInit = false;
    private static volatile UcLogSDK ucLogSDK;

    public static UcLogSDK getInstance() {
        // Double-checked locking: volatile on ucLogSDK makes the fully built instance visible to
        // other threads, so the lock is taken only on the first calls.
        if (ucLogSDK == null) {
            synchronized (UcLogSDK.class) {
                if (ucLogSDK == null) {
                    ucLogSDK = new UcLogSDK();
                }
            }
        }
        return ucLogSDK;
    }

    private void showLog(String msg) {
        BnLog.d("UcLogSDK", msg);
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Any other Context type is ignored without a log line, leaving isInit false so every
        // later guarded event is skipped.
        if (context instanceof Application) {
            String appID = getConfig(context, "appID");
            String appName = getConfig(context, "appName");
            String channel = ManifestUtils.get("YH_CHANNEL_ID");
            showLog("init uc sdk , appName : " + appName + " , appID : " + appID);
            try {
                // Debug mode is switched on before every init call.
                GismSDK.debug();
                GismSDK.init(GismConfig.newBuilder((Application) context)
                        .appID(appID)
                        .appName(appName)
                        .appChannel(channel)
                        .build());
                isInit = true;
            } catch (Throwable throwable) {
                BnLog.catchLog(throwable);
            }
        }
    }

    /**
     * 打开app事件
     */
    public void onLaunchApp() {
        if (!isInit) {
            showLog("onLaunchApp fail, no init");
            return;
        }
        try {
            GismSDK.onLaunchApp();
            showLog("onLaunchApp success");
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    /**
     * 注册
     */
    public void signUp(boolean isNewRole) {
        if (!isInit) {
            showLog("signUp fail, no init");
            return;
        }
        try {
            // The registration type is always "other"; isNewRole is sent as the success flag, so
            // false reports a failed registration.
            String signType = "other";//注册方式
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                    //是否成功
                    .isRegisterSuccess(isNewRole)
                    //注册类型
                    .registerType(signType)
                    .build());
            showLog("uc sign up " + isNewRole);
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    /**
     * 创建角色
     */
    public void createRole() {
        if (!isInit) {
            showLog("createRole fail, no init");
            return;
        }
        try {
            GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
            showLog("uc create role");
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    /**
     * 升级
     */
    public void updateRole(HashMap<String, Object> roleData) {
        if (!isInit) {
            showLog("updateRole fail, no init");
            return;
        }
        // Level defaults to 0 when the key is missing or the value can't be parsed: "12" gives 12,
        // while "12.5" throws NumberFormatException, is logged, and 0 is reported.
        int rl = 0;
        try {
            if (roleData.containsKey("rl")) {
                rl = Integer.parseInt(String.valueOf(roleData.get("rl")));
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        // A separate try ensures a parse failure above still sends the upgrade event.
        try {
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent().level(rl).build());
            showLog("uc level role " + rl);
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    /**
     * 支付成功事件
     */
    public void buy(boolean isBuySuccess, int amount, String contentName, String contentId, String orderId) {
        if (!isInit) {
            showLog("buy fail, no init");
            return;
        }
        // Failed purchases are neither reported nor removed from the stored orders.
        if (!isBuySuccess) {
            showLog("ucsdk buy Fail , Not reported");
            return;
        }
        try {
            showLog("uc buy " + amount);
            PayGismEvent.Builder event = GismEventBuilder.onPayEvent()
                    .isPaySuccess(true)
                    //货币金额，由分换算
                    .payAmount(amount / 100f);
            //非必填，商品名称
            if (!TextUtils.isEmpty(contentName)) {
                event.contentName(contentName);
            }
            //非必填，商品Id
            if (!TextUtils.isEmpty(contentId)) {
                // A non-numeric contentId leaves id at 0, and 0 is still sent as the content id.
                long id = 0;
                try {
                    id = Long.parseLong(contentId);
                } catch (Throwable throwable) {
                    BnLog.catchLog(throwable);
                }
                event.contentID(id);
            }
            GismSDK.onEvent(event.build());
            showLog("uc buy success");
            // Runs only after onEvent returns normally; if building or sending throws, the order
            // stays stored.
            MediaOrderInfoModel.getInstance().delOrderInfo(orderId);
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    //判断日志是否上传过
    private boolean isPaid() {
        // The cache file lives under this directory and is named by the app id from SdkManager.
        String path = BnFileUtils.getSDCardPath("jaltano") + "/sdk/statistics/uc";
        String appId = SdkManager.getInstance().getSdkInfo().appId;
        String uid = LoginSDK.getInstance().getLoginData().user_id;
        // Without a logged-in user nothing can match, so the check reports not paid.
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        try {
            String json = BnFileUtils.getJsonFormFile(path, appId);
            if (!TextUtils.isEmpty(json)) {
                List<UcLogPayV2Entity> list = getCacheList(json);
                for (int i = 0; i < list.size(); i++) {
                    UcLogPayV2Entity entity = list.get(i);
                    if (entity != null && uid.equals(entity.uid)) {
                        // Calendar.MONTH is zero-based, so one is added to compare with the
                        // 1-based month stored in the record. Same-user records from other days
                        // don't match and the loop moves on.
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        if (year == entity.year && month == entity.month && day == entity.day) {
                            return true;
                        }
                    }
                }

            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return false;
    }

    /**
     * The TypeToken subclass keeps the generic element type so Gson builds UcLogPayV2Entity
     * objects. Malformed JSON is logged and yields an empty list.
     */
    private List<UcLogPayV2Entity> getCacheList(String json) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<UcLogPayV2Entity>>() {
            }.getType());
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return new ArrayList<>();
    }

    /**
     * 退出游戏
     */
    public void exitGame(Activity activity) {
        // Unlike the other events this doesn't check isInit; anything GismSDK throws is logged.
        try {
            GismSDK.onExitApp();
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
    }

    //依次从 walle渠道信息/Meta-inf/assets 获取配置信息，配置信息key为 appID，appName
    private String getConfig(Context context, String key) {
        // Sources are tried in order: walle channel data under "bn_uc", then META-INF, then
        // assets. An empty value at one stage falls through to the next, and "" is returned if
        // none yields anything.
        String data = "";
        String walleData = BnFileUtils.getWalleData(context, "bn_uc");
        if (!TextUtils.isEmpty(walleData)) {
            data = JsonUtils.getJsonDataValue(walleData, key);
            if (!TextUtils.isEmpty(data)) {
                return data;
            }
        }
        //uc_sdk_config.json放在渠道包的meta-inf下，以此来获取appID appName
        String file = BnFileUtils.getMetaInfFile(SdkManager.getInstance().getAppContext(), "uc_sdk_config.json");
        if (!TextUtils.isEmpty(file)) {
            data = JsonUtils.getJsonDataValue(file, key);
            if (!TextUtils.isEmpty(data)) {
                return data;
            }
        }
        // The last source's value is returned as found, even when empty.
        String json = AssetsUtils.getFile(context, "bnsdk/config/uc_sdk_config.json");
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.getJsonDataValue(json, key);
        }
        return data;
    }


    /**
     * Parses with org.json. Returns "" when the key is absent or the text isn't a valid JSON
     * object, and optString turns non-string values into their string form.
     */
    private static String getJsonDataValue(String jsonDataStr, String key) {
        String value = "";

        try {
            JSONObject jsonObj = new JSONObject(jsonDataStr);
            if (jsonObj.has(key)) {
                // 获取元素值
                value = jsonObj.optString(key, "");
            }

        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return value;
    }
}
