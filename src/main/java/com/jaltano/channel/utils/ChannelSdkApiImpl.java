/*
 * Declares what a channel backend offers: channel, app and game IDs, two forms of initialization,
 * real-name checks, login and logout, payment, event reports, and forwarded Activity lifecycle and
 * permission events. Results come back through an ICallbackUtils argument rather than return
 * values, so each implementation decides whether and when onFinished runs. ChannelSdkApi
 * implements every method with an empty body.
 */
package com.jaltano.channel.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.manager.InitConfig;

public interface ChannelSdkApiImpl {

    /**
     * The three ID getters return strings; an implementation with nothing to report may return an
     * empty string, as ChannelSdkApi does.
     */
    String getChannelID();

    String getAppID();

    String getGameID();

    void getUserInfo(final Activity activity, ICallbackUtils callback);

    /**
     * An implementation must supply both init overloads: this one takes orientation, debug flag
     * and agent directly, while the other bundles its settings in an InitConfig.
     */
    void init(Activity mActivity, int orientation, boolean bDebug, String agent, ICallbackUtils callback);

    /**
     * 初始化
     * @param activity
     * @param initConfig
     * @param callbackUtils
     */
    void init(Activity activity, InitConfig initConfig, ICallbackUtils callbackUtils);


    /**
     * 实名认证弹框监听
     * @param activity
     * @param callbackUtils
     */
    void setOnRnListener(Activity activity, final ICallbackUtils callbackUtils);

    /**
     * 显示实名认证弹框
     * @param activity
     * @param callbackUtils
     */
    void showRealName(Activity activity, ICallbackUtils callbackUtils);

    /**
     * Overloaded with the one-argument form below; they differ in taking a user ID plus an upload
     * map versus a single channel-data string.
     */
    void onLoginRsp(String c_uid, HashMap<String, Object> uploadKey, ICallbackUtils callbackUtils);

    /**
     * 上传渠道数据
     * @param channelData 渠道数据
     */
    void onLoginRsp(String channelData, ICallbackUtils callbackUtils);

    void login(Activity mActivity, ICallbackUtils callback);

    void logout(Activity activity, ICallbackUtils callbackUtils);


    /**
     * 显示游戏精灵（FX）
     * @param activity
     */
    void showGameSpirit(Activity activity);

    /**
     * 游戏退出接口
     *
     * @param activity 上下文
     */
    void exit(Activity activity, ICallbackUtils callbackUtils);

    void updateUserInfo(final Activity activity, final HashMap<String, Object> map);

    /**
     * The purchase outcome goes through callbackUtils, while onPayFail and onBuyItem take report
     * maps and no callback.
     */
    void buy(Activity activity, HashMap<String, Object> mPayParam, ICallbackUtils callbackUtils);

    void onPayFail(Activity activity, HashMap<String, Object> upParams);

    void onUploadGameStart(Activity activity, HashMap<String, Object> upParams);

    void onUploadCreateRole(Activity activity, HashMap<String, Object> upParams);

    void onLoginRoleInfo(Activity activity, HashMap<String, Object> upParams);

    void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo);

    void onUploadLoginRsp(Activity activity, HashMap<String, Object> upParams);

    void onBuyItem(Activity activity, HashMap<String, Object> mPayParam, HashMap<String, Object> mRoleParams);

    void onReportTaskEvent(Activity activity, String taskId, HashMap<String, Object> paramsMap);


    /**
     * Each lifecycle method takes the Activity whose callback is being forwarded, plus any Intent
     * or focus flag that callback carried.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);


    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * Unlike onRequestPermissionsResult, which receives the system's arrays, this takes a plain
     * list of permission names and a callback.
     */
    void onRequestRunPermission(Activity activity, List<String> list, ICallbackUtils callbackUtils);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

}
