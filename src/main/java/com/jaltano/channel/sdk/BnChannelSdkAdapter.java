/*
 * Adapts the game-facing ChannelAPI calls to ChannelSdkManager. Each override first calls the
 * ChannelAPI version, then forwards the same arguments to ChannelSdkManager.getInstantialize(),
 * wrapping any ChannelCallback in a new ICallbackUtils. Every forward sits in a try that catches
 * Throwable and logs through LogUtils under the class name. For init, login, onLoginRsp, logout
 * and buy, the catch also reports a failure code from Constants straight to the caller's callback,
 * and showRealName reports 0 the same way. Role reporting, exit, lifecycle and permission calls
 * only log. The class keeps no fields, so any session state lives behind the manager.
 */
package com.jaltano.channel.sdk;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.channel.sdk.utils.ChannelSdkManager;
import com.jaltano.channel.utils.ChannelUtils;
import com.jaltano.channel.utils.ICallbackUtils;
import com.jaltano.channel.utils.LogUtils;

import java.util.HashMap;
import java.util.List;

public class BnChannelSdkAdapter extends ChannelAPI {
    /*游戏初始化 */
    @Override
    public void init(Activity activity, int screenOrient, boolean isDebug, String supplement, ChannelCallback callback) {
        // ChannelAPI's methods all have empty bodies, so this and every super call below has no
        // effect as the base stands. It runs before the platform call, so any base-class work
        // would happen first.
        super.init(activity, screenOrient, isDebug, supplement, callback);
        // Catching Throwable rather than Exception also turns linkage errors, such as a
        // NoClassDefFoundError when a platform class cannot be loaded, into a logged failure
        // instead of a crash.
        try{
            // The supplement string reaches only the base class, and the manager is given an empty
            // string in its place. The callback is wrapped so that the manager answers through
            // ICallbackUtils.
            ChannelSdkManager.getInstantialize().init(activity, screenOrient, isDebug, "", new ICallbackUtils(callback)); }
        catch(Throwable t){
            LogUtils.e("BnChannelSdkAdapter", "Platform init fail, msg: " + t.getMessage());
            // The failure goes to the caller's own callback, not a wrapper, so the game still
            // hears INIT_FAIL (65) when the throw happened before the manager could reply.
            callback.onFinished(Constants.Init.INIT_FAIL, ChannelUtils.jsonMsg("初始化失败, 数据异常"));
        }
    }
    public void login(Activity activity, ChannelCallback callback) {
        super.login(activity, callback);
        try{ ChannelSdkManager.getInstantialize().login(activity, new ICallbackUtils(callback)); }
        catch(Throwable t){
            LogUtils.e("BnChannelSdkAdapter", "Platform login fail, msg: " + t.getMessage());
            // LOGIN_FAIL is 1, right after LOGIN_SUCCESS (0) in Constants.User.
            callback.onFinished(Constants.User.LOGIN_FAIL, ChannelUtils.jsonMsg("登录失败, 数据异常"));
        }
    }
    public void showRealName(Activity activity, ChannelCallback callback) {
        super.showRealName(activity, callback);
        try{ ChannelSdkManager.getInstantialize().showRealName(activity, new ICallbackUtils(callback)); }
        catch(Throwable t){
            LogUtils.e("BnChannelSdkAdapter", "Platform showRealName fail, msg: " + t.getMessage());
            // 0 is the real-name answer for "not verified", the code a channel gives on cancel;
            // ChannelAdapter shows it as cancelled.
            callback.onFinished(0, ChannelUtils.jsonMsg("实名认证失败, 数据异常"));
        }
    }
    public void onLoginRsp(String s, ChannelCallback callback){
        super.onLoginRsp(s, callback);
        // The login response string is relayed unchanged, and this step needs no Activity.
        try{ ChannelSdkManager.getInstantialize().onLoginRsp(s, new ICallbackUtils(callback)); }
        catch(Throwable t){
            LogUtils.e("BnChannelSdkAdapter", "Platform onLoginRsp fail, msg: " + t.getMessage());
            // LOGIN_RSP_FAIL (8) is kept apart from LOGIN_FAIL (1), so the game can tell a failed
            // response relay from a failed login.
            callback.onFinished(Constants.User.LOGIN_RSP_FAIL, ChannelUtils.jsonMsg("数据回传失败, 数据异常"));
        }
    }
    /*注销账号 */
    public void logout(Activity activity, ChannelCallback callback) {
        super.logout(activity, callback);
        try{ ChannelSdkManager.getInstantialize().logout(activity, new ICallbackUtils(callback)); }
        catch(Throwable t){
            LogUtils.e("BnChannelSdkAdapter", "Platform logout fail, msg: " + t.getMessage());
            callback.onFinished(Constants.User.LOGOUT_FAIL, ChannelUtils.jsonMsg("注销失败, 数据异常"));
        }
    }

    public void buy(Activity activity, HashMap<String, Object> hashMap, ChannelCallback callback) {
        super.buy(activity, hashMap,callback);
        // The order map is passed through untouched; which keys it must carry is decided by the
        // manager's buy.
        try{ ChannelSdkManager.getInstantialize().buy(activity, hashMap, new ICallbackUtils(callback)); }
        catch(Throwable t){
            LogUtils.e("BnChannelSdkAdapter", "Platform buy fail, msg: " + t.getMessage());
            // BUY_FAIL is 33, the same number as Constants.User.BIND_TEL_FAIL. The code means a
            // failed purchase only because it arrives on the buy callback.
            callback.onFinished(Constants.Buy.BUY_FAIL, ChannelUtils.jsonMsg("支付失败, 数据异常"));
        }
    }
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleMap) {
        super.onUploadCreateRole(activity, roleMap);
        try{
            // Role reporting takes no callback, so a throw here shows up only in the log. The same
            // holds for onLoginRoleInfo and onUpdateRoleInfo below.
            ChannelSdkManager.getInstantialize().onUploadCreateRole(activity, roleMap); }
        catch(Throwable t){ LogUtils.e("BnChannelSdkAdapter", "Platform onUploadCreateRole fail, msg: " + t.getMessage()); }
    }
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleMap) {
        super.onLoginRoleInfo(activity, roleMap);
        try{ ChannelSdkManager.getInstantialize().onLoginRoleInfo(activity, roleMap); }
        catch(Throwable t){
            LogUtils.e("BnChannelSdkAdapter", "Platform onLoginRoleInfo fail, msg: " + t.getMessage());
        }
    }
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleMap) {
        super.onUpdateRoleInfo(activity, roleMap);
        try{ ChannelSdkManager.getInstantialize().onUpdateRoleInfo(activity, roleMap); }
        catch(Throwable t){
            LogUtils.e("BnChannelSdkAdapter", "Platform onUpdateRoleInfo fail, msg: " + t.getMessage());
        }
    }
    public void exit(Activity activity, ChannelCallback callback) {
        super.exit(activity, callback);
        try{ ChannelSdkManager.getInstantialize().exit(activity, new ICallbackUtils(callback)); }
        catch(Throwable t){
            // Unlike login or buy, a throw during exit is only logged and the callback is not
            // invoked. A caller waiting on it to close the game gets no answer from this path.
            LogUtils.e("BnChannelSdkAdapter", "Platform exit fail, msg: " + t.getMessage());
        }
    }

    // ====================================== Activity ========================================

    public void onCreate(Activity activity) {
        // Each lifecycle hook forwards the same Activity to the manager in its own try. A throw in
        // onCreate therefore does not keep onStart or later hooks from reaching the platform.
        super.onCreate(activity);
        try{
            ChannelSdkManager.getInstantialize().onCreate(activity); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onCreate fail, msg: " + t.getMessage()); }
    }
    public void onStart(Activity activity) {
        super.onStart(activity);
        try{
            ChannelSdkManager.getInstantialize().onStart(activity); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onStart fail, msg: " + t.getMessage()); }
    }
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        try{
            ChannelSdkManager.getInstantialize().onRestart(activity); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onRestart fail, msg: " + t.getMessage()); }
    }
    public void onResume(Activity activity) {
        super.onResume(activity);
        try{
            ChannelSdkManager.getInstantialize().onResume(activity); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onResume fail, msg: " + t.getMessage()); }
    }
    public void onPause(Activity activity) {
        super.onPause(activity);
        try{
            ChannelSdkManager.getInstantialize().onPause(activity); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onPause fail, msg: " + t.getMessage()); }
    }
    public void onStop(Activity activity) {
        super.onStop(activity);
        try{
            ChannelSdkManager.getInstantialize().onStop(activity); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onStop fail, msg: " + t.getMessage()); }
    }
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        try{
            ChannelSdkManager.getInstantialize().onNewIntent(activity, intent); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onNewIntent fail, msg: " + t.getMessage()); }
    }
    public void onWindowFocusChanged(Activity activity, boolean b) {
        super.onWindowFocusChanged(activity, b);
        try{
            ChannelSdkManager.getInstantialize().onWindowFocusChanged(activity, b); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onWindowFocusChanged fail, msg: " + t.getMessage()); }
    }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        try{
            // requestCode, resultCode and data go through unchanged, so the platform can match
            // results against the request codes it started with.
            ChannelSdkManager.getInstantialize().onActivityResult(activity, requestCode, resultCode, data); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onActivityResult fail, msg: " + t.getMessage()); }
    }
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        try{
            ChannelSdkManager.getInstantialize().onDestroy(activity); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onDestroy fail, msg: " + t.getMessage()); }
    }

    public void onRequestRunPermission(Activity activity, List<String> list, ChannelCallback callback){
        super.onRequestRunPermission(activity, list, callback);
        try{
            // The permission list and a wrapped callback go to the manager. If this throws, the
            // callback hears nothing, since the catch only logs.
            ChannelSdkManager.getInstantialize().onRequestRunPermission(activity, list, new ICallbackUtils(callback)); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onRequestRunPermission fail, msg: " + t.getMessage()); }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        try{
            // permissions and grantResults are forwarded as Android delivered them, index for
            // index.
            ChannelSdkManager.getInstantialize().onRequestPermissionsResult(activity, requestCode, permissions, grantResults); }
        catch(Throwable t) {  LogUtils.e("BnChannelSdkAdapter", "Platform onRequestPermissionsResult fail, msg: " + t.getMessage()); }
    }
}
