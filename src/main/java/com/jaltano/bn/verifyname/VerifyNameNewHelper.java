/*
 * Singleton that picks the real-name flow version from init data and runs it for the current
 * account. initVersion sets version and openType, setAccountInfo and setCallback supply the rest,
 * and startVerify then hands off either to VerifyNameV3Manager for version 3 or to a new
 * VerifyNameHelper for version 2, both reporting through the same callback. verifyRealName is a
 * separate entry that shows the real-name screen on request and maps its result to a code and
 * message.
 */
package com.jaltano.bn.verifyname;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.sdk.callback.ShowRealNameCallBack;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.statistics.BnLog;

public class VerifyNameNewHelper {

    private static volatile VerifyNameNewHelper instance;
    private AccountInfoEntity accountInfo; //用于加载实名2.0/3.0数据
    private VerifyNameV3Manager dialogFlow;
    private VerifyNameHelper.VerifyNameCallback callback;
    private int version; //实名认证版本 2: 实名2.0 3 ：实名3.0
    private String openType;  //实名认证模式

    public static VerifyNameNewHelper getInstance() {
        if (instance == null) {
            synchronized (VerifyNameNewHelper.class) {
                if (instance == null) {
                    instance = new VerifyNameNewHelper();
                }
            }
        }
        return instance;
    }

    private static void logDebug(String debug) {
        BnLog.d("VerifyNameNewHelper", debug);
    }

    /**
     * 根据初始化数据设置实名版本
     */
    public final void initVersion(InitEntity data) {
        if (data != null) {
            // Version 3 is used only when its open flag is present and not "0"; otherwise version
            // 2 with the 2.0 open mode. A null argument keeps the previous values, so version
            // stays 0 if it was never set.
            if (data.is_verify_v3 == null || TextUtils.isEmpty(data.is_verify_v3.open) || "0".equals(data.is_verify_v3.open)) {
                this.version = 2;
                this.openType = data.is_verify.open;
            } else {
                this.version = 3;
                this.openType = data.is_verify_v3.open;
            }
        }
    }

    /**
     * 获取当前实名版本
     * @return 2： 实名2.0 | 3：实名3.0
     */
    public final int getVersion() {
        return version;
    }

    /**
     * 设置用于显示实名2.0/3.0的总数据
     * @param info AccountInfoEntity
     */
    public final void setAccountInfo(AccountInfoEntity info) {
        this.accountInfo = info;
    }


    /**
     * 设置实名认证回调
     * @param callback
     */
    public final void setCallback(VerifyNameHelper.VerifyNameCallback callback){
        this.callback = callback;
    }

    /**
     * 开始实名认证
     */
    public final void startVerify() {
        // With no callback there is no one to report to, so nothing starts.
        if (callback == null)
            return;

        // Missing account info lets play continue unchecked.
        if (accountInfo == null) {
            callback.onProceed();
            return;
        }

        BnLog.d("VerifyNameNewHelper", "use verifyname version is " + version);

        // Any version other than 2 or 3, such as 0 before initVersion, reports nothing through the
        // callback.
        if (version == 3) {

            //实名认证参数判断
            if (!"1".equals(openType) && !"2".equals(openType)) {
                BnLog.d("VerifyNameNewHelper", "is_verify_v3 is null, cann`t verifyname");
                callback.onProceed();
                return;
            }

            boolean isVisitor = accountInfo.verify_v3 != null && "1".equals(accountInfo.verify_v3.is_visitor);
            VerifyNameV3Manager flow = new VerifyNameV3Manager();
            flow.setListener(new VerifyNameV3Manager.RnFlowCallback() {
                @Override
                public void onFinish() {
                    logDebug( "rn sure");
                    callback.onProceed();
                }

                @Override
                public void onExit(int rnStatus) {
                    logDebug("rn cancel");
                    // Status 1 ends the game; any other cancel status still proceeds.
                    if (rnStatus == 1)
                        callback.onExit();
                    else
                        callback.onProceed();
                }
            });
            flow.startRealName(accountInfo.verify_v3, openType, isVisitor);
        } else if (version == 2) {
            // A fresh helper per call, so enterHours and the mode are not carried over between
            // calls.
            VerifyNameHelper verifyNameHelper = new VerifyNameHelper(openType);
            verifyNameHelper.setCallback(callback);
            verifyNameHelper.start();
        }
    }

    /**
     * 显示实名认证界面并回调结果
     * @param activity Activity
     * @param callBack ShowRealNameCallBack
     */
    public final void verifyRealName(Activity activity,final ShowRealNameCallBack callBack){

            // An already verified user gets code 2 without any screen being shown.
            if(RealNameManager.getInstance().isVerified()){
                callBack.result(2, "当前用户已经实名认证");
                return;
            }
            VerifyNameConfig config = new VerifyNameConfig();
            config.setListener(new LevelSelectListener() {
                @Override
                public void onResult(int i) {
                    // Result 1 maps to code 1 (completed); every other result is code 0
                    // (cancelled).
                    if(i == 1){
                        callBack.result(1, "完成实名认证");
                    }else{
                        callBack.result(0, "实名认证取消");
                    }
                }
            });

            RealNameManager.getInstance().showRnFromCp(activity, config);
    }
}
