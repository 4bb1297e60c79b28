/*
 * Declares the full set of calls the game makes into a channel adapter. Account and payment
 * operations answer through a ChannelCallback, role and event reports return nothing, and the rest
 * relay Activity lifecycle and permission callbacks. Instantializer returns an implementation as a
 * plain Object, and ChannelAPI supplies empty defaults for all of these.
 */
package com.jaltano.channel.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

public interface ChannelApiImpl {
    /**
     * 渠道SDK初始化接口
     */
    public void init(Activity activity, int screenOrient, boolean isDebug, String data, ChannelCallback callback);
    //渠道sdk登录
    public void login(Activity activity, ChannelCallback callback);
    //渠道实名认证
    public void showRealName(Activity activity, ChannelCallback callback);
    //渠道sdk登录成功回调
    public void onLoginRsp(String rspJson, ChannelCallback callback);
    /*注销账号 */
    public void logout(Activity activity, ChannelCallback callback);
    /**
     * 发起支付
     */
    public void buy(Activity activity, HashMap<String, Object> hashMap, ChannelCallback callback);

    /**
     * 渠道sdk退出接口
     */
    public void exit(Activity activity, ChannelCallback callback);
    /**
     * 游戏角色创建信息提交
     */

    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleMap);

    /**
     * Role updates carry only a map and no callback, so the caller gets no confirmation.
     */
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleMap);

    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleMap);

    //游戏显示游戏精灵
    public void showGameSpirit(Activity activity);
    //显示SVIP窗口
    public void showSvipWindow(Activity activity);

    /**
     * Each lifecycle hook mirrors the Activity callback of the same name, with the Activity passed
     * first; the host Activity has to call them itself.
     */
    public void onCreate(Activity activity);
    public void onStart(Activity activity);
    public void onRestart(Activity activity);
    public void onResume(Activity activity);
    public void onPause(Activity activity);
    public void onStop(Activity activity);
    public void onNewIntent(Activity activity, Intent intent);
    public void onWindowFocusChanged(Activity activity, boolean b);
    /**
     * Arguments match Activity.onActivityResult, so an implementation can pass them on untouched.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    public void onDestroy(Activity activity);

    /**
     * 统一的游戏数据打点
     */
    public void onReportTaskEvent(Activity activity, String event, HashMap<String, Object> extraData);

    /**
     * 准备上传登录回调接口的数据
     */
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> extraData);
    /**
     * 准备上传开始游戏接口的数据
     */
    public void onUploadGameStart(Activity activity, HashMap<String, Object> extraData);

    /**
     * 支付失败回调接口
     */
    public void onPayFail(Activity activity, HashMap<String, Object> extraData);

    /**
     * 渠道支付回调接口
     */
    public void onBuyItem(Activity activity, HashMap<String, Object> buyMap, HashMap<String, Object> statisticsData);

    public void onRequestRunPermission(Activity activity, List<String> needRuntimePermission, ChannelCallback callback);

    /**
     * grantResults lines up with permissions index by index, as in
     * Activity.onRequestPermissionsResult.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
