/*
 * Forwards the BnAdvertSDK lifecycle and game-event callbacks to up to two reporting singletons,
 * AppLogSDK and XiaoMiAdSDK, each gated by its own boolean switch. The switches are read from
 * manifest values inside init or the public getters, so every forwarding method checks fields that
 * stay false until one of those has run, and earlier calls do nothing. The API switch is read only
 * when the AppLogSDK switch is on, and it changes only how purchase events are routed. Several
 * callbacks have empty bodies.
 */
package com.jaltano.bn.advert;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.bn.advert.toutiao.AppLogSDK;
import com.jaltano.bn.advert.xiaomi.XiaoMiAdSDK;
import com.jaltano.sdk.advert.BnAdvertSDK;
import com.jaltano.sdk.advert.entity.AdvertEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;

import java.util.HashMap;

public class AdvertSDK implements BnAdvertSDK{

    /**
     * Set by getIsTouTiaoSdk; while true, login, purchase, role, exit and pause/resume events go
     * to AppLogSDK.
     */
    private boolean IS_TOU_TIAO_SDK = false;
    /**
     * Set only by getIsTouTiaoApi, which init calls only when the AppLogSDK switch is on; buy
     * reads it to decide whether a purchase reaches AppLogSDK.
     */
    private boolean IS_TOU_TIAO_API = false;
    /**
     * Set by getIsXiaoMiSdk; while true, events go to XiaoMiAdSDK under fixed string event names.
     */
    private boolean IS_XIAO_MI_SDK = false;

    private void showLog(String msg){
        BnLog.d("AdvertSDK",msg);
    }

    @Override
    public void init(Context activity) {
        showLog("bn_advert init");
        // The getter both reads the manifest and stores the field, so this call is what turns on
        // all later AppLogSDK forwarding; the API switch is read after AppLogSDK init and only in
        // this branch.
        if(getIsTouTiaoSdk()){
            AppLogSDK.getInstance().init(activity);
            getIsTouTiaoApi();
        }
        if(getIsXiaoMiSdk()){
            XiaoMiAdSDK.getInstance().init(activity);
        }
    }

    @Override
    public void create(Context activity) {
    }

    @Override
    public void startGame(Context activity) {
        // Reads the stored field rather than the manifest, so this reports nothing unless init ran
        // first.
        if(IS_XIAO_MI_SDK){
            XiaoMiAdSDK.getInstance().uploadOther("ACTIVE");
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void setUid(AdvertEntity advertEntity) {
        showLog("bn_advert setUid");
        if(IS_TOU_TIAO_SDK){
            // advertEntity.login must be non-null or a NullPointerException escapes; the
            // XiaoMiAdSDK call below does not read the entity and always reports a successful
            // login.
            AppLogSDK.getInstance().setUserID(advertEntity.login.uid);
        }
        if(IS_XIAO_MI_SDK){
            XiaoMiAdSDK.getInstance().login("LOGIN",true);
        }
    }

    @Override
    public void loginStart(Activity activity) {
        showLog("bn_advert loginStart");
        // Login and purchase flows bracket AppLogSDK the same way: stop when the flow starts,
        // start when it finishes.
        if(IS_TOU_TIAO_SDK){
            AppLogSDK.getInstance().stop(activity);
        }
    }

    @Override
    public void loginFinish(Activity activity, int i) {
        showLog("bn_advert loginFinish");
        if(IS_TOU_TIAO_SDK){
            AppLogSDK.getInstance().start(activity);
        }
    }

    @Override
    public void signUp(AdvertEntity advertEntity) {
        showLog("bn_advert signUp");
        if(IS_TOU_TIAO_SDK){
            AppLogSDK.getInstance().signUp(advertEntity.register.type,advertEntity.register.isSuccess);
        }
        if(IS_XIAO_MI_SDK){
            XiaoMiAdSDK.getInstance().login("REGISTER",advertEntity.register.isSuccess);
        }
    }

    @Override
    public void logout() {
        if(IS_XIAO_MI_SDK){
            XiaoMiAdSDK.getInstance().login("LOGOUT",true);
        }
    }

    @Override
    public void buyStart(Activity activity) {
        showLog("bn_advert buyStart");
        if(IS_TOU_TIAO_SDK){
            AppLogSDK.getInstance().stop(activity);
        }
    }

    @Override
    public void buy(AdvertEntity advertEntity) {
        showLog("bn_advert buy");
        if(IS_TOU_TIAO_SDK){
            if(IS_TOU_TIAO_API){
                showLog("AppLogSDK buy , isTouTiaoApi = true");
                // With the API switch on, the purchase reaches AppLogSDK only when the init data's
                // tt_report is "1" or the entity sets isSdkReport; otherwise only a log line is
                // written. Example: tt_report "0" with isSdkReport false logs and skips, while
                // changing either one forwards the purchase.
                if(!"1".equals(BnSdkData.getInstance().getInitData().tt_report) && !advertEntity.buy.isSdkReport){
                    showLog("AppLogSDK buy , Api Report");
                }else{
                    AppLogSDK.getInstance().buy(advertEntity.buy.productName,advertEntity.buy.productID,advertEntity.buy.buyPlatform, advertEntity.buy.isSuccess,advertEntity.buy.amount, advertEntity.buy.bn_order_id);
                }
            }else{
                showLog("AppLogSDK buy , isTouTiaoApi = false");
                AppLogSDK.getInstance().buy(advertEntity.buy.productName,advertEntity.buy.productID,advertEntity.buy.buyPlatform, advertEntity.buy.isSuccess,advertEntity.buy.amount, advertEntity.buy.bn_order_id);
            }
        }
        if(IS_XIAO_MI_SDK){
            // XiaoMiAdSDK gets the raw amount and success flag whatever the API switch says.
            XiaoMiAdSDK.getInstance().uploadBuy("PURCHASE",advertEntity.buy.amount,advertEntity.buy.isSuccess);
        }
    }

    @Override
    public void buyFinish(Activity activity) {
        showLog("bn_advert buyFinish");
        if(IS_TOU_TIAO_SDK){
            AppLogSDK.getInstance().start(activity);
        }
    }

    @Override
    public void exitGame(Activity activity) {
        showLog("bn_advert exitgame");
        if(IS_TOU_TIAO_SDK){
            AppLogSDK.getInstance().exitGame(activity);
        }
        if(IS_XIAO_MI_SDK){
            XiaoMiAdSDK.getInstance().uploadOther("CLOSE");
        }
    }

    @Override
    public void openExitView(Activity activity, int i) {
        showLog("bn_advert openExitView " + i);
        if(IS_TOU_TIAO_SDK){
            AppLogSDK.getInstance().openExitView(activity,i);
        }
    }

    @Override
    public void enterHome(Activity activity) {
        if(IS_XIAO_MI_SDK){
            // Sends the same CLOSE event name that exitGame sends.
            XiaoMiAdSDK.getInstance().uploadOther("CLOSE");
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {

    }

    @Override
    public void onResume(Activity activity) {
        showLog("bn_advert onResume");
        if(IS_TOU_TIAO_SDK){
            AppLogSDK.getInstance().onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        showLog("bn_advert onPause");
        if(IS_TOU_TIAO_SDK){
            AppLogSDK.getInstance().onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void createRole(HashMap<String, Object> object) {
        if(IS_XIAO_MI_SDK){
            XiaoMiAdSDK.getInstance().uploadRole("ROLECREATE",object);
        }
        if(IS_TOU_TIAO_SDK){
            AppLogSDK.getInstance().createRole(object);
        }
    }

    @Override
    public void updateRole(HashMap<String, Object> object) {
        if(IS_XIAO_MI_SDK){
            XiaoMiAdSDK.getInstance().uploadRole("ROLEUPGRADE",object);
        }
        if(IS_TOU_TIAO_SDK){
            // Role updates go to AppLogSDK.uploadRole, which reads the level from the map and
            // skips the report when none is found.
            AppLogSDK.getInstance().uploadRole(object);
        }
    }

    /**
     * A missing or empty manifest value counts as enabled; any other text goes through
     * Boolean.parseBoolean, so only a case-insensitive "true" enables it and values such as "1" or
     * "yes" disable it. If the read throws, the field keeps its previous value. The result is also
     * pushed to BnSdkStateManager.
     */
    public boolean getIsTouTiaoSdk(){
        try {
            String show = ManifestUtils.get("BN_IS_TOU_TIAO_SDK");
            if(TextUtils.isEmpty(show)){
                IS_TOU_TIAO_SDK = true;
            }else {
                IS_TOU_TIAO_SDK = Boolean.parseBoolean(show);
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        showLog("bn_advert get show toutiao result:" + IS_TOU_TIAO_SDK);
        BnSdkStateManager.getInstance().setTouTiao(IS_TOU_TIAO_SDK);
        return IS_TOU_TIAO_SDK;
    }
    /**
     * Unlike the other two switches, this one defaults to off: it is reset first, so an empty
     * value or an exception leaves it false.
     */
    public boolean getIsTouTiaoApi(){
        IS_TOU_TIAO_API = false;
        try {
            String show = ManifestUtils.get("BN_IS_TOU_TIAO_API");
            if(!TextUtils.isEmpty(show)){
                IS_TOU_TIAO_API = Boolean.parseBoolean(show);
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        showLog("bn_advert get show toutiao_api result:" + IS_TOU_TIAO_API);
        BnSdkStateManager.getInstance().setTouTiaoApi(IS_TOU_TIAO_API);
        return IS_TOU_TIAO_API;
    }
    /**
     * Uses the same defaulting as getIsTouTiaoSdk, where an empty value enables it, but the result
     * is not stored in BnSdkStateManager.
     */
    public boolean getIsXiaoMiSdk(){
        try {
            String show = ManifestUtils.get("IS_XIAO_MI_SDK");
            if(TextUtils.isEmpty(show)){
                IS_XIAO_MI_SDK = true;
            }else {
                IS_XIAO_MI_SDK = Boolean.parseBoolean(show);
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        showLog("bn_advert get show toutiao result:" + IS_XIAO_MI_SDK);
        return IS_XIAO_MI_SDK;
    }
}
