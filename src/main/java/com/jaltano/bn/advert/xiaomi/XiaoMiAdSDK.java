/*
 * Sends game events (login, role, purchase and free-form tags) to the Xiaomi Analytics tracker
 * through one shared instance. init fills the two config fields from a three-step lookup in
 * getConfig, and each upload method reads them: it returns early while configKey is empty, so init
 * must run first. Every upload builds a custom action carrying package_name and event, then tracks
 * it under configKey with sdkPackName and the IMEI id type. Errors inside an upload are caught and
 * logged through BnLog, never thrown to the caller.
 */
package com.jaltano.bn.advert.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.JsonUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;

import java.util.HashMap;

public class XiaoMiAdSDK {
    private static XiaoMiAdSDK instance;
    //渠道固定配置
    private String configKey, sdkPackName;
    //event事件枚举
    public static final String LOGIN = "LOGIN";
    public static final String REGISTER = "REGISTER";
    public static final String ACTIVE = "ACTIVE";
    public static final String ROLECREATE = "ROLECREATE";
    public static final String ROLEUPGRADE = "ROLEUPGRADE";
    public static final String PURCHASE = "PURCHASE";
    public static final String LOGOUT = "LOGOUT";
    public static final String CLOSE = "CLOSE";
    //支付渠道枚举
    public static final String other = "other";
    public static final String alipay = "alipay";
    public static final String wechat = "wechat";
    public static final String mi_pay = "mi_pay";
    public static final String virtual = "virtual";

    /**
     * Lazily creates the single instance, checking again inside the class lock so two threads that
     * both see null still end up sharing one object.
     */
    public static XiaoMiAdSDK getInstance() {
        if (instance == null) {
            synchronized (XiaoMiAdSDK.class) {
                if (instance == null) {
                    instance = new XiaoMiAdSDK();
                }
            }
        }
        return instance;
    }

    public void showLog(String message) {
        BnLog.d("XiaoMiAdSDK", message);
    }

    public void init(Context context) {
        // When no config source yields a value, configKey stays empty and every later upload call
        // logs and returns without sending.
        this.configKey = getConfig(context, "ConfigKey");
        this.sdkPackName = getConfig(context, "SdkPackName");
        showLog("init config " + configKey + "   " + sdkPackName);
    }

    /**
     * 登陆埋点
     * @param event LOGIN,REGISTER,ACTIVE
     * @param is_success 是否成功
     */
    public void login(String event, boolean is_success) {
        // Only configKey is checked here, so an empty sdkPackName still reaches track.
        if (TextUtils.isEmpty(configKey)) {
            showLog("login fail , configKey is null");
            return;
        }
        try {
            // The context comes from BnSdkStateManager, not from init; if it is null, the call on
            // it throws and the catch below logs it.
            Context context = BnSdkStateManager.getInstance().initContext;
            showLog("upload login message: " + event + "  " + context.getApplicationInfo().packageName + "  " + is_success);
            // The action sends account_type as the fixed value other, and is_success as the string
            // true or false.
            Analytics analytics = Analytics.getInstance(context);
            // 上传事件，pkg为包名，act为行为记录器，idType为唯一设备ID的类型
            analytics.getTracker(configKey).track(sdkPackName, Actions.newCustomAction()
                    .addParam("package_name", context.getApplicationInfo().packageName)
                    .addParam("event", event)
                    .addParam("account_type", other)
                    .addParam("is_success", is_success + ""), LogEvent.IdType.TYPE_IMEI);
            showLog("upload login success");
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
    }

    /**
     * 用户在游戏中升级,创建角色等埋点数据上传
     * @param event 事件名
     * @param roleInfo 角色信息
     */
    public void uploadRole(String event, HashMap<String, Object> roleInfo) {
        // Besides the config check, a null or empty roleInfo map also ends the call before
        // anything is sent.
        if (TextUtils.isEmpty(configKey) || roleInfo == null || roleInfo.size() <= 0) {
            showLog("login fail , configKey is null or roleInfo is null");
            return;
        }
        try {
            Context context = BnSdkStateManager.getInstance().initContext;
            Analytics analytics = Analytics.getInstance(context);

            //角色等级
            int rl = 0;
            try {
                // The level must be stored as an Integer under rl: a missing key fails on unboxing
                // null and a value such as the String "5" fails the cast, so both leave rl at 0
                // and report level 0.
                rl = (Integer) roleInfo.get("rl");
            } catch (Throwable t) {
                BnLog.catchLog(t);
            }
            showLog("upload role message: " + event + "  " + context.getApplicationInfo().packageName + "  " +  rl);
            //埋点数据
            Action action = Actions.newCustomAction()
                    .addParam("package_name", context.getApplicationInfo().packageName)
                    .addParam("event", event)
                    .addParam("level", rl);
            //上报数据，唯一ID类型为IMEI
            analytics.getTracker(configKey).track(sdkPackName, action, LogEvent.IdType.TYPE_IMEI);
            showLog("uploadRole success");
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
    }

    /**
     * 玩家在游戏中进行支付购买行为数据
     * @param event  事件名
     * @param currency_amount 充值金额
     * @param is_success 是否支付成功
     */
    public void uploadBuy(String event, int currency_amount, boolean is_success) {
        if (TextUtils.isEmpty(configKey)) {
            showLog("login fail , configKey is null");
            return;
        }
        try {
            Context context = BnSdkStateManager.getInstance().initContext;
            showLog("upload buy message: " + event + "  " + context.getApplicationInfo().packageName + "  " + currency_amount + "   " + is_success);
            // pay_channel is always sent as other, and the amount is multiplied by 100 as an int,
            // so 6 is reported as 600.
            Analytics analytics = Analytics.getInstance(context);
            //上报的数据
            Action action = Actions.newCustomAction()
                    .addParam("package_name", context.getApplicationInfo().packageName)
                    .addParam("event", event)
                    .addParam("pay_channel", other)
                    //支付金额乘以100后上报
                    .addParam("currency_amout", currency_amount*100)
                    .addParam("is_success", is_success + "");
            analytics.getTracker(configKey).track(sdkPackName, action, LogEvent.IdType.TYPE_IMEI);
            showLog("uploadBuy success");
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
    }

    /**
     * 其他一些事情
     * @param tag 标签名
     */
    public void uploadOther(String tag) {
        if (TextUtils.isEmpty(configKey)) {
            showLog("login fail , configKey is null");
            return;
        }

        // Only package_name and the tag, sent as the event value, are reported; no other
        // parameters are added.
        try {
            Context context = BnSdkStateManager.getInstance().initContext;
            showLog("upload other message: " + tag + "  " + context.getApplicationInfo().packageName);
            Analytics analytics = Analytics.getInstance(context);
            //其他操作行为
            Action action = Actions.newCustomAction()
                    .addParam("package_name", context.getApplicationInfo().packageName)
                    .addParam("event", tag);
            analytics.getTracker(configKey).track(sdkPackName, action, LogEvent.IdType.TYPE_IMEI);
            showLog("uploadOther success, tag : " + tag);
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
    }

    //获取配置信息
    private String getConfig(Context context, String key) {
        // Returns the first non-empty value for key from three sources in turn: channel data
        // stored under bn_xm, a META-INF json file, then a json file in assets.
        String channelValue = "";
        //1.获取渠道配置
        String channelConfig = BnFileUtils.getWalleData(context, "bn_xm");
        // If the channel data exists but lacks the key, the lookup falls through to the next
        // source instead of returning.
        if (!TextUtils.isEmpty(channelConfig)) {
            channelValue = JsonUtils.getJsonDataValue(channelConfig, key);
            if (!TextUtils.isEmpty(channelValue)){
                return channelValue;
            }
        }
        //2.获取新插件META_INF中的配置
        String metaChannelValue = BnFileUtils.getMetaInfFile(SdkManager.getInstance().getAppContext(),"xiao_mi_config.json");
        if (!TextUtils.isEmpty(metaChannelValue)){
            channelValue = JsonUtils.getJsonDataValue(metaChannelValue,key);
            if (!TextUtils.isEmpty(channelValue)){
                return channelValue;
            }
        }
        //3.获取standard渠道配置
        String standardChannelConfig = AssetsUtils.getFile(context,"bnsdk/config/xiao_mi_config.json");
        // The assets file is the last source, so its parsed value is returned as is, even when
        // empty.
        if (!TextUtils.isEmpty(standardChannelConfig)) {
            return JsonUtils.getJsonDataValue(standardChannelConfig, key);
        }
        // Reached only when the assets file is empty too; the result is then the empty string or
        // an empty value from an earlier parse.
        return channelValue;
    }

}
