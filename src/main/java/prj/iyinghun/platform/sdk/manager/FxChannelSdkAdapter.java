/*
 * Forwards each ChannelAPI call to the channel SDK object returned by
 * ChannelSdkManager.getInstantialize(), after first calling the ChannelAPI super method, which has
 * an empty body. Each ICallback is wrapped in a fresh ICallbackUtils before it is passed on, so
 * results reach the caller's callback through that wrapper. The manager is looked up again on
 * every call rather than held in a field. getUserInfo, updateUserInfo and setOnRnListener are not
 * overridden and keep ChannelAPI's empty bodies.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.channel.sdk.utils.ChannelSdkManager;
import com.jaltano.channel.utils.ICallbackUtils;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 分销渠道接口
 */
public class FxChannelSdkAdapter extends ChannelAPI {

    @Override
    public void init(Activity activity, int orientation, boolean _isDebug, String permissionContent, ICallback iCallback) {
        super.init(activity, orientation, _isDebug, permissionContent, iCallback);
        // The caller's permissionContent is not passed on; an empty string goes in its place,
        // while orientation and the debug flag are passed unchanged.
        ChannelSdkManager.getInstantialize().init(activity, orientation, _isDebug, "", new ICallbackUtils(iCallback));
    }

    @Override
    public void login(Activity activity, ICallback iCallback) {
        super.login(activity, iCallback);
        // Each call builds its own ICallbackUtils around the given callback, as every
        // callback-taking method in this class does.
        ChannelSdkManager.getInstantialize().login(activity, new ICallbackUtils(iCallback));
    }


    @Override
    public void showRealName(Activity activity, ICallback iCallback) {
        super.showRealName(activity, iCallback);
        ChannelSdkManager.getInstantialize().showRealName(activity, new ICallbackUtils(iCallback));
    }

    @Override
    public void onLoginRsp(String responseCode, ICallback iCallback) {
        super.onLoginRsp(responseCode, iCallback);
        // This two-argument form and the overload with extraData further down reach separate
        // manager methods.
        ChannelSdkManager.getInstantialize().onLoginRsp(responseCode, new ICallbackUtils(iCallback));
    }

    @Override
    public void logout(Activity activity, ICallback iCallback) {
        super.logout(activity, iCallback);
        ChannelSdkManager.getInstantialize().logout(activity, new ICallbackUtils(iCallback));
    }

    @Override
    public void buy(Activity activity, HashMap<String, Object> payInfo, ICallback iCallback) {
        super.buy(activity, payInfo, iCallback);
        // The payInfo map itself is passed, not a copy.
        ChannelSdkManager.getInstantialize().buy(activity, payInfo, new ICallbackUtils(iCallback));
    }


    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        super.onUploadCreateRole(activity, roleInfo);
        // Reporting calls such as this one take no callback, so the caller gets no result or error
        // back from them.
        ChannelSdkManager.getInstantialize().onUploadCreateRole(activity, roleInfo);

    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        super.onLoginRoleInfo(activity, roleInfo);
        ChannelSdkManager.getInstantialize().onLoginRoleInfo(activity, roleInfo);
    }


    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        super.onUpdateRoleInfo(activity, roleInfo);
        ChannelSdkManager.getInstantialize().onUpdateRoleInfo(activity, roleInfo);
    }


    @Override
    public void exit(Activity activity, ICallback iCallback) {
        super.exit(activity, iCallback);
        // Any exit result comes back only through the wrapped callback.
        ChannelSdkManager.getInstantialize().exit(activity, new ICallbackUtils(iCallback));
    }


    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Lifecycle forwarding: the channel SDK sees an Activity hook only if the host routes it
        // to this adapter, and the super call runs first each time.
        ChannelSdkManager.getInstantialize().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        ChannelSdkManager.getInstantialize().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        ChannelSdkManager.getInstantialize().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        ChannelSdkManager.getInstantialize().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        ChannelSdkManager.getInstantialize().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        ChannelSdkManager.getInstantialize().onStop(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        ChannelSdkManager.getInstantialize().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        super.onWindowFocusChanged(activity, hasFocus);
        ChannelSdkManager.getInstantialize().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Activity results are forwarded with their codes unchanged, leaving any matching of
        // requestCode to the channel SDK.
        ChannelSdkManager.getInstantialize().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        ChannelSdkManager.getInstantialize().onDestroy(activity);
    }


    @Override
    public void onRequestRunPermission(Activity activity, List<String> requesPermissionLists, ICallback iCallback) {
        super.onRequestRunPermission(activity, requesPermissionLists, iCallback);
        // The runtime permission request goes to the channel SDK; this class never calls
        // PermissionManager.
        ChannelSdkManager.getInstantialize().onRequestRunPermission(activity, requesPermissionLists, new ICallbackUtils<>(iCallback));

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Permission results go to the channel SDK with the arrays unchanged.
        ChannelSdkManager.getInstantialize().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void init(Activity activity, InitConfig config, ICallback iCallback) {
        super.init(activity, config, iCallback);
        // The InitConfig object is passed through whole, so its orientation, debug flag,
        // permission switch and permission list are all handed to the channel SDK.
        ChannelSdkManager.getInstantialize().init(activity, config, new ICallbackUtils(iCallback));
    }

    @Override
    public void onLoginRsp(String responseCode, HashMap<String, Object> extraData, ICallback iCallback) {
        super.onLoginRsp(responseCode, extraData, iCallback);
        // Unlike the overload above, extraData accompanies the response code.
        ChannelSdkManager.getInstantialize().onLoginRsp(responseCode, extraData, new ICallbackUtils(iCallback));
    }

    @Override
    public void showGameSpirit(Activity activity) {
        super.showGameSpirit(activity);
        // No callback is taken, so nothing is reported back to the caller.
        ChannelSdkManager.getInstantialize().showGameSpirit(activity);
    }

    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> extraData) {
        super.onUploadGameStart(activity, extraData);
        ChannelSdkManager.getInstantialize().onUploadGameStart(activity, extraData);
    }

    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> extraData) {
        super.onUploadLoginRsp(activity, extraData);
        ChannelSdkManager.getInstantialize().onUploadLoginRsp(activity, extraData);

    }

    @Override
    public void onReportTaskEvent(Activity activity, String eventName, HashMap<String, Object> extraData) {
        super.onReportTaskEvent(activity, eventName, extraData);
        // The event name and extra data go through as given; this class adds no fields to them.
        ChannelSdkManager.getInstantialize().onReportTaskEvent(activity, eventName, extraData);

    }

    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> requestPayInfo, HashMap<String, Object> extraData) {
        super.onBuyItem(activity, requestPayInfo, extraData);
        // The request map and the extra map are forwarded as separate arguments, not merged.
        ChannelSdkManager.getInstantialize().onBuyItem(activity, requestPayInfo, extraData);

    }

    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> extraData) {
        super.onPayFail(activity, extraData);
        // Pay failure is reported with no callback, like the other reporting calls.
        ChannelSdkManager.getInstantialize().onPayFail(activity, extraData);
    }
}
