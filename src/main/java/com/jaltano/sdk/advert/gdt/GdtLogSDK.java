/*
 * Forwards game lifecycle events to the GDTAction conversion-tracking SDK through one shared
 * instance. init must run first: it resolves UserActionSetID and AppSecretKey from three config
 * sources in priority order and sets isInit only when both are non-empty, and every reporting
 * method checks that flag and only logs when it is false. signUp reports REGISTER at most once per
 * install for non-repeat sign-ups, using a flag that getActivationInfo keeps in SharedPreferences.
 * buy reports PURCHASE and, once that call returns, deletes the pending order from
 * MediaOrderInfoModel. Each SDK call is wrapped so that a Throwable is logged through BnLog
 * instead of propagating.
 */
package com.jaltano.sdk.advert.gdt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jaltano.sdk.advert.buy.model.MediaOrderInfoModel;
import com.jaltano.sdk.advert.entity.AdvertEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.JsonUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;

import org.json.JSONObject;

public class GdtLogSDK {

    /**
     * Eagerly created singleton; all callers share it and its isInit flag.
     */
    private static final GdtLogSDK instance = new GdtLogSDK();
    /**
     * Set true only after GDTAction.init returns; it stays false if either config value is missing
     * or init throws, which turns every reporting method into a logged no-op.
     */
    private boolean isInit = false;

    public static GdtLogSDK getInstance () {
        return instance ;
    }

    private void showLog(String s) {
        BnLog.d("GdtLogSDK", s);
    }

    /**
     * sdk 初始化
     * @param context
     */
    public void init(Context context) {
        try {
            String user_action_set_id = getConfig(context, "UserActionSetID");
            String app_secret_key = getConfig(context, "AppSecretKey");
            // Only whether the secret is present is logged, masked as ***, never its value.
            showLog("GdtLogSDK UserActionSetID : " + user_action_set_id + " , AppSecretKey : " + (TextUtils.isEmpty(app_secret_key) ? "" : "***"));
            String original_id = SdkManager.getInstance().getSdkInfo().channelId;
            // Both keys are required; if either resolves to empty, init returns early and isInit
            // stays false. The channel id is not checked before being passed on.
            if (TextUtils.isEmpty(user_action_set_id) || TextUtils.isEmpty(app_secret_key)) {
                showLog("GdtLogSDK Init error, user_action_set_id or app_secret_key is null");
                return;
            }
            GDTAction.init(context,user_action_set_id,app_secret_key, original_id);
            isInit = true;
            showLog("GdtLogSDK Init Success");
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * 设置uid
     */
    public void setUid(AdvertEntity advert_entity){
        if(!isInit){
            showLog("setUid Fail , no init");
            return ;
        }
        try {
            // The entity, its login and a non-empty uid are all required; if any is missing, the
            // call is skipped.
            if (advert_entity == null || advert_entity.login == null || TextUtils.isEmpty(advert_entity.login.uid)) {
                showLog("setUid Fail , uid is null");
                return;
            }
            GDTAction.setUserUniqueId(advert_entity.login.uid);
            showLog("setUid Success");
        } catch (Throwable th) {
            showLog("setUid Fail , uid is null");
        }
    }

    /**
     * 注册
     * @param isRepeat
     */
    public void signUp(boolean isRepeat, boolean isReport) {
        if(!isInit){
            showLog("signUp Fail , no init");
            return;
        }
        if(!isReport){
            showLog("signUp Fail , Not reported");
            return;
        }
        try {
            // A repeat sign-up is reported on every call and neither reads nor sets the
            // once-per-install flag.
            if(isRepeat){      //是否重复注册 true - 是
                GDTAction.logAction("REGISTER");
                showLog("GdtLogSDK SignUp Success , isRepeat : true");
                return;
            }
            // For a non-repeat sign-up, getActivationInfo sets the flag and returns false on the
            // first call, so REGISTER is sent; on later calls it returns true and nothing is sent.
            // Example: two non-repeat calls after install send one REGISTER.
            if(getActivationInfo()){    //报过注册，不再上传
                showLog("GdtLogSDK SignUp Fail , No New User");
                return;
            }
            GDTAction.logAction("REGISTER");
            showLog("GdtLogSDK SignUp Success");
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * login
     */
    public void login(){
        if(!isInit){
            showLog("login Fail , no init");
            return ;
        }
        try {
            showLog("GdtLogSDK login success");
            ActionUtils.onLogin("default", true);
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }



    /**
     * 创建角色
     * @param info
     */
    public void createRole(HashMap<String, Object> info) {
        if(!isInit){
            showLog("createRole Fail , no init");
            return ;
        }
        // Defaults to empty so that a missing key, a null map or a non-String value (the cast
        // throws and is caught) still reports a role creation.
        String role_name = "";
        try {
            if (info.containsKey("rn")) {
                role_name = (String) info.get("rn");
            }
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
        try {
            showLog("GdtLogSDK create role " + role_name);
            ActionUtils.onCreateRole(role_name);
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * 角色升级
     * @param info
     */
    public void updateRole(HashMap<String, Object> info) {
        if(!isInit){
            showLog("updateRole Fail , no init");
            return ;
        }
        int role_level = 0;
        try {
            if (info.containsKey("rl")) {
                // String.valueOf accepts either a number or a numeric string: 12 or "12" gives 12,
                // while "abc" throws, is caught, and the level stays 0.
                role_level = Integer.parseInt(String.valueOf(info.get("rl")));
            }
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
        try {
            showLog("GdtLogSDK level role " + role_level);
            ActionUtils.onUpdateLevel(role_level);
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * 支付上报
     * @param amount
     * @param order_id 订单号
     */
    public void buy(boolean isReport, int amount, String order_id) {
        if(!isInit){
            showLog("updateRole Fail , no init");
            return ;
        }
        if(!isReport){
            showLog("GdtLogSDK buy Fail , Not reported");
            return;
        }
        try {
            // amount goes into value unchanged, with the device name alongside it.
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("value", amount);
            jSONObject.put("name", DeviceInfoManager.getInstance().getDeviceName());
            GDTAction.logAction("PURCHASE", jSONObject);
            showLog("GdtLogSDK buy Success");
            // The stored order is deleted only after logAction returns; if anything above throws,
            // the order is kept.
            MediaOrderInfoModel.getInstance().delOrderInfo(order_id);
        }catch (Throwable th) {
            BnLog.catchLog(th);
            showLog("GdtLogSDK buy Fail , " + th.getMessage());
        }
    }

    /**
     * app可获得焦点时调用
     * @param activity
     */
    public void onResume(Activity activity) {
        if(!isInit){
            showLog("onResume Fail , no init");
            return ;
        }
        try {
            // START_APP is sent on every call, so each resume is reported, not just the first
            // launch.
            GDTAction.logAction("START_APP");
            showLog("GdtLogSDK onResume START_APP Success");
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
    }

    /**
     * 首次激活
     * @return
     */
    private boolean getActivationInfo() {
        // Returns true when the sign-up flag is already set; otherwise it sets the flag and
        // returns false, so the caller reports only on the first call. apply writes
        // asynchronously. If reading preferences throws, it returns false, which lets the caller
        // report.
        try {
            String key = "isUploadSignUp";
            String sharedPreferences = "gdtSignUpInfo";
            SharedPreferences preferences = SdkManager.getInstance().getAppContext().
                    getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE);
            boolean isUploadSignUp = preferences.getBoolean(key, false);
            showLog("GdtLogSDK getActivationInfo , isUploadSignUp : " + isUploadSignUp);
            if(isUploadSignUp){
                return true;
            }else{
                SharedPreferences.Editor ed = preferences.edit();
                ed.putBoolean(key, true);
                ed.apply();
                return false;
            }
        } catch (Throwable th) {
            BnLog.catchLog(th);
        }
        return false;
    }

    /**
     * 获取配置信息
     * @param context
     * @return
     */
    private String getConfig(Context context, String key) {
        // Tries three sources in order: the channel data under bn_gdt, then a file in META-INF,
        // then a bundled asset. It returns the first non-empty value for key; if no source has
        // one, the empty result of the last lookup is returned.
        String json_data = BnFileUtils.getWalleData(context, "bn_gdt");
        String json_value = "";
        if(!TextUtils.isEmpty(json_data)) {
            json_value = JsonUtils.getJsonDataValue(json_data, key);
            if( !TextUtils.isEmpty(json_value)){
                return json_value;
            }
        }
        //读取META-INF目录下的文件
        json_data = BnFileUtils.getMetaInfFile(SdkManager.getInstance().getAppContext(), "gdt_sdk_config.json");
        if(!TextUtils.isEmpty(json_data)) {
            json_value = JsonUtils.getJsonDataValue(json_data, key);
            if( !TextUtils.isEmpty(json_value)){
                return json_value;
            }
        }
        //读取assets目录
        json_data = AssetsUtils.getFile(context,"yhsdk/config/gdt_sdk_config.json");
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
        // Returns empty when the key is absent or the text is not valid JSON, logging the parse
        // error in that case.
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
