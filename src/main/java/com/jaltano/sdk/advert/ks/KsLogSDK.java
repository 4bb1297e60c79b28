/*
 * Forwards game lifecycle events to the TurboAgent SDK through one shared instance. init reads
 * AppName and AppID from a three-source config lookup, adds the channel from SdkManager and an
 * OAID supplier, and sets isInit once TurboAgent.init returns; every other public method checks
 * that flag and only logs when it is false. Pay reports convert the amount from fen to yuan and,
 * once the report returns, delete the pending order from MediaOrderInfoModel. onResume, onPause
 * and startGame report page visibility, and a Throwable from the SDK is logged through BnLog
 * rather than propagated.
 */
package com.jaltano.sdk.advert.ks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.sdk.advert.buy.model.MediaOrderInfoModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.BnMiitHelper;
import com.jaltano.sdk.utils.JsonUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class KsLogSDK {

    private static final KsLogSDK instance = new KsLogSDK();
    /**
     * Set after TurboAgent.init returns, even when AppName or AppID resolved to empty, because
     * those values are not checked before init.
     */
    private boolean isInit = false;

    public static KsLogSDK getInstance () {
        return instance ;
    }
    private void showLog(String msg) {
        BnLog.d("KsLogSDK", msg);
    }

    /**
     * init
     * @param context
     */
    public void init(final Context context) {
        try {
            String app_name = getConfig(context, "AppName");
            String app_id = getConfig(context, "AppID");
            showLog("init ks sdk , appName : " + app_name + " , appID : " + app_id);
            // The xmlChannel field of the SDK info is used as the reported channel.
            String channel = SdkManager.getInstance().getSdkInfo().xmlChannel;

            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context)
                    .setAppId(app_id)         //设置app id(ks平台上申请的id)
                    .setAppName(app_name)       //设置App名字
                    .setAppChannel(channel)         //设置渠道
                    .setOAIDProxy(new OAIDProxy() {
                        // The OAID is fetched from BnMiitHelper each time TurboAgent asks for it,
                        // not captured at init time.
                        @Override
                        public String getOAID() {
                            showLog("init ks get oaid");
                            return BnMiitHelper.getInstance().getOaid();
                        }
                    })
                    .setEnableDebug(true)
                    .build());

            isInit = true;
            showLog("init Success");
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * 注册
     */
    public void onRegister(boolean isReport) {
        if(!isInit){
            showLog("onRegister fail, no init");
            return;
        }
        // There is no once-per-install guard: each call with isReport true sends a registration.
        if(isReport){
            try {
                TurboAgent.onRegister();
                showLog("register ks");
            } catch (Throwable th) {
                BnLog.catchLog(th);
            }
        }
    }

    /**
     * 支付
     * @param amount
     * @param order_id 订单号
     */
    public void onPay(boolean isReport, int amount, String order_id) {
        try {
            if(!isInit){
                showLog("onPay fail, no init");
                return;
            }
            if(!isReport){
                showLog("ks buy Fail , Not reported");
                return;
            }
            /**
             * 单位是分，如充值1元，amount=100
             */
            TurboAgent.onPay(amount/100.0);
            showLog("ks pay success");
            // Reached only when onPay returned, so a failed report keeps the stored order.
            MediaOrderInfoModel.getInstance().delOrderInfo(order_id);
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * 创建角色
     * @param map 角色信息
     */
    public void onGameCreateRole(HashMap<String, Object> map) {
        if(!isInit){
            showLog("onGameCreateRole fail, no init");
            return ;
        }
        // Defaults to empty so that a missing key, a null map or a non-String value still reports
        // the role creation.
        String role_name = "";
        try {
            if (map.containsKey("rn")) {
                role_name = (String) map.get("rn");
            }
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
        try {
            TurboAgent.onGameCreateRole(role_name);
            showLog("create role ks");
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * 角色升级
     * @param map 角色信息
     */
    public void onGameUpgradeRole(HashMap<String, Object> map) {
        if(!isInit){
            showLog("onGameUpgradeRole fail, no init");
            return ;
        }
        int role_level = 0;
        try {
            if (map.containsKey("rl")) {
                // Accepts a number or a numeric string; anything unparseable leaves the level at
                // 0.
                role_level = Integer.parseInt(String.valueOf(map.get("rl")));
            }
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
        try {
            showLog("update role ks");
            TurboAgent.onGameUpgradeRole(role_level);

        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * 开始游戏
     * @param context
     */
    public void startGame(final Context context) {
        if(!isInit){
            showLog("startGame fail, no init");
            return;
        }
        try {
            // Contexts that are not an Activity are skipped without logging, since onPageResume
            // takes an Activity.
            if(context instanceof Activity){
                TurboAgent.onPageResume((Activity)context);
                showLog("start game ks");
            }
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * onResume
     * @param activity
     */
    public void onResume(final Activity activity) {
        if(!isInit){
            showLog("onResume fail, no init");
            return;
        }
        try {
            // Pairs with onPause so that TurboAgent sees each page become visible and then hidden.
            TurboAgent.onPageResume(activity);
            showLog("onResume ks");
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * onPause
     * @param activity
     */
    public void onPause(final Activity activity) {
        if(!isInit){
            showLog("onPause fail, no init");
            return;
        }
        try {
            TurboAgent.onPagePause(activity);
            showLog("onPause ks");
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * 获取配置信息
     * @param context
     */
    private String getConfig(Context context, String key) {
        // Lookup order: channel data under bn_ks, then ks_sdk_config.json in META-INF, then the
        // bundled asset. The first non-empty value wins, and empty comes back if no source has the
        // key.
        String json_data = BnFileUtils.getWalleData(context, "bn_ks");
        String json_value = "";
        if(!TextUtils.isEmpty(json_data)) {
            json_value = JsonUtils.getJsonDataValue(json_data, key);
            if( !TextUtils.isEmpty(json_value)){
                return json_value;
            }
        }
        //读取META-INF目录下的文件
        json_data = BnFileUtils.getMetaInfFile(SdkManager.getInstance().getAppContext(), "ks_sdk_config.json");
        if(!TextUtils.isEmpty(json_data)) {
            json_value = JsonUtils.getJsonDataValue(json_data, key);
            if( !TextUtils.isEmpty(json_value)){
                return json_value;
            }
        }
        //读取assets目录
        json_data = AssetsUtils.getFile(context,"bnsdk/config/ks_sdk_config.json");
        if(!TextUtils.isEmpty(json_data)) {
            json_value = JsonUtils.getJsonDataValue(json_data, key);
            if( !TextUtils.isEmpty(json_value)){
                return json_value;
            }
        }
        return json_value;
    }

    /**
     * 读取json中的字段值
     */
    private static String getJsonDataValue(String json_data, String key) {
        // Returns empty when the key is absent or the text does not parse, logging the parse error
        // in that case.
        String json_value = "";
        try {
            JSONObject jSONObject = new JSONObject(json_data);
            if (jSONObject.has(key)) {
                json_value = jSONObject.optString(key, "");
            }
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
        return json_value;
    }

}
