/*
 * Declares the calls an SDK implementation takes from a host Activity: init, login, buy,
 * real-name, logout and exit. Most of these report back through an ICallback, and the interface
 * also has hooks for the host's Activity lifecycle. Nested interfaces group role and purchase
 * reporting, game, app and channel identifiers, and runtime-permission handling.
 */
package prj.iyinghun.platform.sdk.iapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.manager.InitConfig;

public interface IAppStatus {

    /**
     * One init overload takes the game id, debug flag and extra string one by one, and the other
     * gets its settings from an InitConfig.
     */
    void init(Activity activity, int gid, boolean debug, String extra, ICallback callback) ;

    void init(Activity activity, InitConfig initConfig, ICallback callback) ;

    void login(Activity activity, ICallback callback) ;

    /**
     * Unlike the overload that takes only the response string and callback, this form also takes
     * an ext map.
     */
    void onLoginRsp(String data, HashMap<String, Object> ext, ICallback callback) ;

    void setOnRnListener(Activity context, final ICallback callback) ;

    void updateUserInfo(Activity activity, final HashMap<String, Object> ext) ;

    void getUserInfo(Activity activity, ICallback callback) ;

    void onLoginRsp(String data, ICallback callback) ;

    void buy(Activity activity, HashMap<String, Object> args, ICallback callback) ;

    void showGameSpirit(Activity activity) ;

    void showRealName(Activity activity, ICallback callback) ;

    void  onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) ;

    void logout(Activity activity, ICallback callback) ;

    /**
     * onResume through onCreate each take only the Activity, plus an Intent for onNewIntent, and
     * have no ICallback, so they cannot report a result back.
     */
    void onResume(Activity activity) ;

    void onPause(Activity activity) ;

    void onStart(Activity activity) ;

    void onStop(Activity activity);

    void onDestroy(Activity activity) ;

    void onNewIntent(Activity activity, Intent intent) ;

    void onRestart(Activity activity) ;

    void onCreate(Activity activity) ;

    void exit(Activity activity, ICallback callback) ;

    void onWindowFocusChanged(Activity activity, boolean hasFocus) ;

    /**
     * Role and purchase events carry HashMap payloads. onBuyItem takes two maps, extData and ext.
     */
    interface Update {

        void onBuyItem(Activity activity, HashMap<String, Object> extData, HashMap<String, Object> ext) ;

        void onUploadCreateRole(Activity activity, HashMap<String, Object> ext) ;

        void onLoginRoleInfo(Activity activity, HashMap<String, Object> ext) ;

        void onUpdateRoleInfo(Activity activity, HashMap<String, Object> ext) ;

        void onReportTaskEvent(Activity activity, String taskEvent, HashMap<String, Object> ext) ;


    }

    interface YH_Update {

        public void onPayFail(Activity activity, HashMap<String, Object> ext);

        public void onUploadLoginRsp(Activity activity, HashMap<String, Object> ext);

        public void onUploadGameStart(Activity activity, HashMap<String, Object> ext);

     }
    /**
     * The identifiers come back as Strings, while the first init overload takes the game id as an
     * int.
     */
    interface GameInfo{

         String getGameID();

         String getAppID();

         String getChannelID();

    }
    /**
     * onRequestPermissionsResult takes the same parameters as Activity.onRequestPermissionsResult.
     * onRequestRunPermission takes permission names as a List and reports through an ICallback.
     */
    interface Permission {

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void onRequestRunPermission(Activity activity, List<String> list, ICallback callback);

    }
}
