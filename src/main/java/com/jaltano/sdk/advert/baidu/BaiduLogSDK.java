/*
 * Reports sign-up, login, role and purchase events to the Baidu action-tracking library through
 * one shared instance. init looks up the action set ID and secret key through a chain of config
 * sources and reads appkey_avscan from the manifest. Only when all three are non-empty does it
 * start BaiduAction and set isInit. Each reporting method does nothing until isInit is true, and
 * signUp and buy also need isReport true; after a purchase is logged, buy removes the matching
 * stored order through MediaOrderInfoModel. Throwables from the library are caught and logged,
 * never passed to callers.
 */
package com.jaltano.sdk.advert.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.action.BaiduAction;
import com.jaltano.sdk.advert.buy.model.MediaOrderInfoModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.JsonUtils;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;

import org.json.JSONObject;

public class BaiduLogSDK {
    private static final BaiduLogSDK instance = new BaiduLogSDK();
    /**
     * Set only after BaiduAction.init returns; nothing resets it, so a later failed init keeps an
     * earlier success.
     */
    private boolean isInit = false;

    public static BaiduLogSDK getInstance() {
        return instance;
    }

    private void showLog(String msg){
        BnLog.d("BaiduLogSDK",msg);
    }


    public void init(Context context){
        try {
            showLog("init start");
            String appKey = getAppKey(context);
            String user_action_set_id = getConfig(context,"UserActionSetID");
            String app_secret_key = getConfig(context,"AppSecretKey");
            showLog("UserActionSetID : " + user_action_set_id + " , AppSecretKey : " + app_secret_key + ", appkey_avscan : " + appKey);
            // appKey only gates initialisation here and is not passed to the library.
            if(TextUtils.isEmpty(user_action_set_id) || TextUtils.isEmpty(app_secret_key) || TextUtils.isEmpty(appKey)){
                showLog("init fail, user_action_set_id or app_secret_key or appkey_avscan is null");
                return;
            }
            // A non-numeric UserActionSetID makes Long.parseLong throw; the catch below logs it
            // and isInit stays false.
            BaiduAction.init(context, Long.parseLong(user_action_set_id), app_secret_key);
            BaiduAction.setPrivacyStatus(1);
            BaiduAction.setActivateInterval(context, 60);
            isInit = true;
            showLog("init success");

        } catch (Throwable e) {
            BnLog.catchLog(e);
            showLog("init fail, msg : " + e.getMessage());
        }
    }

    /**
     * Forwarded without the isInit check, so it reaches the library even before init.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        showLog("onRequestPermissionsResult start");
        BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 注册
     */
    public void signUp(boolean isReport){
        if(!isInit){
            showLog("request signUp fail, no init");
            return;
        }
        if (!isReport){
            showLog("signUp fail, Not reported");
            return;
        }

        try {
            BaiduAction.logAction("REGISTER");
            showLog("signUp success");
        }catch (Throwable e) {
            BnLog.catchLog(e);
            showLog("signUp fail, msg : " + e.getMessage());
        }
    }

    /**
     * 登录
     */
    public void login(){
        if(!isInit){
            showLog("request login fail, no init");
            return;
        }
        try {
            BaiduAction.logAction("LOGIN");
            showLog("login success");
        }catch (Throwable e) {
            BnLog.catchLog(e);
            showLog("login fail, msg : " + e.getMessage());
        }
    }

    /**
     * 创建角色
     */
    public void createRole(){
        if(!isInit){
            showLog("request createRole fail, no init");
            return;
        }
        try {
            showLog("createRole success");
            BaiduAction.logAction("CREATE_ROLE");
        }catch (Throwable e){
            BnLog.catchLog(e);
            showLog("createRole fail, " + e.getMessage());
        }
    }

    /**
     * 更新角色
     */
    public void updateRole(){
        if(!isInit){
            showLog("request updateRole fail, no init");
            return;
        }
        try {
            showLog("updateRole success");
            BaiduAction.logAction("UPGRADE");
        } catch (Throwable e) {
            BnLog.catchLog(e);
            showLog("updateRole Fail " + e.getMessage());
        }
    }

    /**
     * 购买成功上报
     * @param isReport 是否上报
     * @param buyNum 购买金额
     * @param bn_order_id 订单号
     */
    public void buy(boolean isReport,int buyNum, String bn_order_id){
        if (!isInit) {
            showLog("request buy fail, no init");
            return;
        }
        if (!isReport) {
            showLog("buy fail , Not reported");
            return;
        }

        try {
            // Only the amount is sent: buy(true, 600, "A1") sends {"purchase_money":600}, and the
            // order ID is used only to delete the stored order.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("purchase_money", buyNum);
            BaiduAction.logAction("PURCHASE", jsonObject);
            // The stored order is deleted only after logAction returns, so if the report throws,
            // the order stays in the database for the retry checks.
            showLog("buy success");
            // 删除智能补单的订单数据
            MediaOrderInfoModel.getInstance().delOrderInfo(bn_order_id);
        } catch (Throwable e) {
            BnLog.catchLog(e);
            showLog("buy fail, " + e.getMessage());
        }
    }

    /**
     * Tries three sources in order and returns the first non-empty value. First is the data
     * BnFileUtils.getWalleData gives for bn_bd, then bd_sdk_config.json from META-INF, read with
     * SdkManager's application context rather than the passed one, then
     * bnsdk/config/bd_sdk_config.json in assets. Once the assets file has content, its lookup
     * result is returned as is, even if empty. When no source has content, the method returns ""
     * or the last empty lookup result.
     */
    private String getConfig(Context context,String name){

        String result = "";

        String walleJson = BnFileUtils.getWalleData(context,"bn_bd");
        if(!TextUtils.isEmpty(walleJson)){
            result = JsonUtils.getJsonDataValue(walleJson,name);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        String metaJson = BnFileUtils.getMetaInfFile(SdkManager.getInstance().getAppContext(), "bd_sdk_config.json");
        if(!TextUtils.isEmpty(metaJson)){
            result = JsonUtils.getJsonDataValue(metaJson,name);
            if(!TextUtils.isEmpty(result)){
                return result;
            }
        }

        String assetsJson = AssetsUtils.getFile(context, "bnsdk/config/bd_sdk_config.json");
        if (!TextUtils.isEmpty(assetsJson)) {
            return JsonUtils.getJsonDataValue(assetsJson,name);
        }

        return result;

    }

    /**
     * Any Throwable from the manifest lookup yields an empty string, which makes init stop.
     */
    private String getAppKey(Context context){
        String appkey = "";
        try {
            appkey = ManifestUtils.get(context, "appkey_avscan");
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return appkey;
    }


}
