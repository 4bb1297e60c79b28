/*
 * Common API surface for the SDK core and each channel SDK, so game code calls the same methods
 * whatever the channel. Most calls take a Context or Activity plus a callback type of their own
 * and report results through it. Payment data and role data travel as HashMaps. The nested
 * ActivityLifecycleListener mirrors an Activity's lifecycle and result calls, each with the
 * Activity first. AppConfig exposes the game, channel and app ids and the orientation.
 */
package com.jaltano.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltano.channel.sdk.ChannelCallback;
import com.jaltano.sdk.callback.ExitGameCallBack;
import com.jaltano.sdk.callback.InitCallBack;
import com.jaltano.sdk.callback.LoginCallBack;
import com.jaltano.sdk.callback.LoginRspCallback;
import com.jaltano.sdk.callback.PayCallBack;
import com.jaltano.sdk.callback.ShowRealNameCallBack;
import com.jaltano.sdk.callback.VerifyNameCallBack;

import java.util.HashMap;
import java.util.List;

/**
 * SDK接口，由IBnSdk和各渠道sdk（ChannelSdk）实现
 */
public interface BnSDK {

    /**
     * orientation is an int, the same type that AppConfig.getOrientation returns.
     */
    void init(Context context, int orientation, InitCallBack callBack);

    void login(Context context, LoginCallBack callBack);

    /**
     * Takes the same LoginCallBack type as login but no Context.
     */
    void logout(LoginCallBack callBack);

    void exitGame(Context context, ExitGameCallBack callBack);

    /**
     * Payment data maps String to String, while the role data below maps String to Object.
     */
    void onPay(Context context, HashMap<String, String> payData, PayCallBack callBack);

    void createRoleInfo(HashMap<String, Object> roleData);

    void initRoleInfo(HashMap<String, Object> roleData);

    void uploadRoleInfo(HashMap<String, Object> roleData);

    /**
     * The only method that takes raw String data alongside a parameter map, answering through
     * LoginRspCallback.
     */
    void loginRsp(String data, HashMap<String, Object> params, LoginRspCallback callback);

    void showRealName(Activity activity, ShowRealNameCallBack callBack);

    void verifyName(Activity activity, VerifyNameCallBack callBack);

    void closeFloat();

    void showFloat();

    /**
     * Results come back through ChannelCallback from the channel package, unlike the SDK callback
     * types used by the other methods.
     */
    void onRequestRunPermission(Activity activity, List<String> permissions, ChannelCallback callback);

    /**
     * Activity生命周期
     */
    interface ActivityLifecycleListener {

        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onRestart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);

        void onNewIntent(Activity activity, Intent intent);

        /**
         * Has the same parameters as Activity.onActivityResult with the Activity added first. Each
         * method here follows that pattern.
         */
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void onWindowFocusChanged(Activity activity, boolean hasFocus);
    }

    /**
     * 游戏配置信息
     */
    interface AppConfig {

        String getGameID();

        String getChannelID();

        String getAppID();

        /**
         * An int here, while IVersionAdapter returns orientation as a String.
         */
        int getOrientation();
    }
}
