/*
 * Defines the common SDK surface: every IAppStatus and Permission method shown has an empty body,
 * so subclasses override only the calls they forward, and their super calls do nothing. Four
 * static fields hold the active handlers; the SingleSDKInstantializer constructors fill them and
 * the getters read them back. The getInstance singleton is a plain ChannelAPI, so its own methods
 * are no-ops and the working handler is reached through its getters.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * SDK基础接口
 */
public class ChannelAPI implements IAppStatus, IAppStatus.Permission, IAppStatus.Update, IAppStatus.YH_Update {

    /**
     * Static, so it is shared by all instances; null until an instantializer constructor has run.
     */
    protected static IAppStatus iAppStatus;//SDK基础接口
    protected static IAppStatus.Update iUpdate;//热更相关
    protected static IAppStatus.YH_Update iYH_Update;
    /**
     * Instantializer's constructor assigns this; Bn_Instantializer's does not.
     */
    protected static IAppStatus.Permission iPermission;//权限管理


    // 单例
    private static final ChannelAPI instance = new ChannelAPI();

    /**
     * 获取单例
     * @return 单例
     */
    public static ChannelAPI getInstance() {
        // Created eagerly when the class loads; every call returns the same object.
        return instance;
    }

    /**
     * 获得IAppStatus接口
     */
    public IAppStatus getIAppStatus() {
        // Returns whatever the most recent instantializer stored, or null if none has run.
        return iAppStatus;
    }

    /**
     * 获得热更接口
     */
    public IAppStatus.Update getIAppsUpdate() {
        return iUpdate;
    }

    /**
     * 获得YH_Update接口
     * @return YH_Update接口
     */
    public IAppStatus.YH_Update getIAppsYH_Update() {
        return iYH_Update;
    }

    /**
     * 获得权限管理类
     * @return Permission接口
     */
    public IAppStatus.Permission getIPermission() {
        // Bn_Instantializer does not assign this; Instantializer.instantialize() sets it to the
        // FxChannelSdkAdapter.
        return iPermission;
    }

    /**
     * Every override from here on is empty, giving subclasses a default that does nothing and
     * never calls the callback.
     */
    @Override
    public void init(Activity activity, int orientation, boolean _isDebug, String permissionContent, ICallback iCallback) {
    }

    /**
     * Config-object form of init; it does not delegate to the other init, so a subclass must
     * override each form separately.
     */
    @Override
    public void init(Activity activity, InitConfig config, ICallback iCallback) {
    }

    @Override
    public void login(Activity activity, ICallback iCallback) {
    }


    @Override
    public void showRealName(Activity activity, ICallback iCallback) {
    }

    @Override
    public void onLoginRsp(String responseCode, ICallback iCallback) {
    }

    /**
     * Overload with extra data; it does not delegate to the two-argument form.
     */
    @Override
    public void onLoginRsp(String responseCode, HashMap<String, Object> extraData, ICallback iCallback) {
    }

    @Override
    public void showGameSpirit(Activity activity) {

    }

    @Override
    public void logout(Activity activity, ICallback iCallback) {
    }

    @Override
    public void buy(Activity activity, HashMap<String, Object> payInfo, ICallback iCallback) {
    }

    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
    }

    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> extraData) {
    }

    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> extraData) {
    }

    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> requestPayInfo, HashMap<String, Object> extraData) {
    }

    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> extraData) {

    }

    @Override
    public void onReportTaskEvent(Activity activity, String eventName, HashMap<String, Object> extraData) {

    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> extraData) {

    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {

    }

    @Override
    public void getUserInfo(Activity activity, ICallback iCallback) {
    }

    @Override
    public void updateUserInfo(Activity activity, HashMap<String, Object> roleInfo) {
    }

    @Override
    public void exit(Activity activity, ICallback iCallback) {
    }

    @Override
    public void setOnRnListener(Activity activity, ICallback iCallback) {
    }

    /**
     * Lifecycle hooks: nothing here registers for Activity callbacks, so the host must call these
     * from the matching Activity methods.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    /**
     * Empty here, so a handler without a permission override ignores the request and leaves the
     * callback uncalled.
     */
    @Override
    public void onRequestRunPermission(Activity activity, List<String> requesPermissionLists, ICallback iCallback) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
