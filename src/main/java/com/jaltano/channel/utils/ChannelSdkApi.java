/*
 * Implements ChannelSdkApiImpl with empty bodies. Each ID getter returns an empty string, and
 * every other method returns at once without reading its arguments. None of these methods calls
 * onFinished on the ICallbackUtils it receives, so a caller waiting on init, login, buy, exit or a
 * permission request gets no reply. The class holds no state, so it accepts calls in any order.
 */
package com.jaltano.channel.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.manager.InitConfig;

public class ChannelSdkApi implements ChannelSdkApiImpl {
    @Override
    public String getChannelID() {
        return "";
    }

    @Override
    public String getAppID() {
        return "";
    }

    @Override
    public String getGameID() {
        return "";
    }

    /**
     * Nothing is read from initConfig and the callback is not invoked, so no init result reaches
     * the caller.
     */
    @Override
    public void init(Activity activity, InitConfig initConfig, ICallbackUtils callbackUtils) {

    }

    @Override
    public void setOnRnListener(Activity activity, ICallbackUtils callbackUtils) {

    }

    @Override
    public void showRealName(Activity activity, ICallbackUtils callbackUtils) {

    }

    @Override
    public void onLoginRsp(String c_uid, HashMap<String, Object> uploadInfo, ICallbackUtils callbackUtils) {

    }

    @Override
    public void onLoginRsp(String channelData, ICallbackUtils callbackUtils) {

    }

    @Override
    public void login(Activity activity, ICallbackUtils callbackUtils) {

    }

    @Override
    public void logout(Activity activity, ICallbackUtils callbackUtils) {

    }

    @Override
    public void showGameSpirit(Activity activity) {

    }

    @Override
    public void exit(Activity activity, ICallbackUtils callbackUtils) {

    }

    @Override
    public void updateUserInfo(Activity activity, HashMap<String, Object> loginRoleInfo) {

    }

    /**
     * The second init form takes orientation, a debug flag and a key directly instead of an
     * InitConfig; it also returns without reporting.
     */
    @Override
    public void init(Activity activity, int screenOrientation, boolean debugMode, String key, ICallbackUtils calllback) {

    }

    @Override
    public void getUserInfo(Activity activity, ICallbackUtils callbackUtils) {

    }

    @Override
    public void buy(Activity activity, HashMap<String, Object> hashMap, ICallbackUtils callbackUtils) {

    }

    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> upParams) {

    }

    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> upParams) {

    }

    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> upParams) {

    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> upParams) {

    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {

    }

    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> upParams) {

    }

    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> mPayParam, HashMap<String, Object> mRoleParams) {

    }

    @Override
    public void onReportTaskEvent(Activity activity, String taskId, HashMap<String, Object> paramsMap) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }


    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallbackUtils callbackUtils) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
