/*
 * Entry point the game calls. On first use it creates the channel by reflection, then forwards
 * login, pay, lifecycle, role reports and permission results to the interfaces ChannelAPI holds.
 * Three accessors pick the channel's object when creation worked and the interface is set, and
 * otherwise use ChannelAPI itself. Creation is retried on every forward until it succeeds. Some
 * calls are answered here instead: onLoginRsp stores the game user id, getUserInfo reads UserInfo,
 * buy fills in the order id, and permissions go to PermissionManager.
 */
package prj.iyinghun.platform.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.channel.utils.ChannelUtils;
import com.jaltano.channel.utils.HandleSdkUtils;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.ManifestUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.InitConfig;
import prj.iyinghun.platform.sdk.manager.PermissionManager;

/**
 * 游戏对接接口：创建渠道 (BnConstant.SDK_CHANNEL_CLASS_NAME) 并通过 ChannelAPI 转发调用，
 * 渠道未实现的功能 (权限, InitConfig 初始化, 登录验证回传, 用户信息, 订单号, 游戏参数) 在此补足。
 */
public class YH_Platform {

    private static final String TAG = "YH_Platform";

    private static final YH_Platform instance = new YH_Platform();

    /**
     * Becomes true only after the channel's create method has left a non-null IAppStatus in
     * ChannelAPI, and once true it stays true.
     */
    private boolean isChannelCreated = false;

    public static YH_Platform getInstance() {
        return instance;
    }

    private void showLog(String msg) {
        BnLog.d(TAG, msg);
    }

    /**
     * 反射创建渠道，渠道构造时写入 ChannelAPI 的接口
     */
    private synchronized boolean createChannel() {
        if (isChannelCreated) {
            return true;
        }
        try {
            // The create method must be public, static and take no arguments, because it is looked
            // up with no parameter types and invoked with a null receiver. Otherwise an exception
            // lands in the catch.
            Class<?> instanceClass = Class.forName(BnConstant.SDK_CHANNEL_CLASS_NAME);
            Method method = instanceClass.getMethod(BnConstant.SDK_CHANNEL_CREATE_METHOD);
            method.invoke(null);
            // Success is judged by ChannelAPI holding an IAppStatus afterwards, not by invoke
            // returning.
            isChannelCreated = ChannelAPI.getInstance().getIAppStatus() != null;
            showLog("create channel Success");
        } catch (Throwable e) {
            // Any failure, such as a missing class, is logged and false is returned; the next call
            // tries again.
            BnLog.catchLog(TAG, "create channel error", e);
        }
        return isChannelCreated;
    }

    // 渠道未创建时使用 ChannelAPI 的空实现
    private IAppStatus channel() {
        if (createChannel()) {
            return ChannelAPI.getInstance().getIAppStatus();
        }
        return ChannelAPI.getInstance();
    }

    private IAppStatus.Update channelUpdate() {
        // Also checks the Update interface itself, since a channel can register IAppStatus without
        // it; in that case ChannelAPI answers instead.
        if (createChannel() && ChannelAPI.getInstance().getIAppsUpdate() != null) {
            return ChannelAPI.getInstance().getIAppsUpdate();
        }
        return ChannelAPI.getInstance();
    }

    private IAppStatus.Permission channelPermission() {
        if (createChannel() && ChannelAPI.getInstance().getIPermission() != null) {
            return ChannelAPI.getInstance().getIPermission();
        }
        return ChannelAPI.getInstance();
    }

    public void init(Activity activity, int orientation, boolean debug, String extra, final ICallback callback) {
        showLog("Platform init start");
        // The callback must be non-null. When no channel can be created, it gets 65 with 初始化失败 and
        // the channel's init never runs.
        if (!createChannel()) {
            callback.onFinished(65, ChannelUtils.jsonMsg("初始化失败"));
            return;
        }
        // Stored before the channel's init runs, so it is already set if the channel reads
        // ChannelManager.getOrientation during init.
        ChannelManager.getInstance().setOrientation(orientation);
        channel().init(activity, orientation, debug, extra, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject data) {
                // Only result 64 stores its data, which ChannelManager.getH5GameUrl reads later;
                // every result is passed on unchanged.
                if (64 == resultCode) {
                    ChannelManager.getInstance().setInitData(data);
                }
                callback.onFinished(resultCode, data);
            }
        });
    }

    /**
     * 按配置申请权限 (66) 后以配置的方向初始化
     */
    public void init(final Activity activity, InitConfig initConfig, final ICallback callback) {
        // A null config becomes new InitConfig(0), so the rest needs no null checks.
        if (null == initConfig) {
            initConfig = new InitConfig(0);
        }
        final InitConfig config = initConfig;
        if (config.isPermission()) {
            onRequestRunPermission(activity, config.getPermissions(), new ICallback() {
                @Override
                public void onFinished(int resultCode, JSONObject data) {
                    // Only 66 goes on to init; any other permission result leaves the game's
                    // callback uncalled.
                    if (66 == resultCode) {
                        init(activity, config.getOrientation(), config.isDebug(), "", callback);
                    }
                }
            });
        } else {
            init(activity, config.getOrientation(), config.isDebug(), "", callback);
        }
    }

    public void login(Activity activity, ICallback callback) {
        channel().login(activity, callback);
    }

    public void onLoginRsp(String data, ICallback callback) {
        onLoginRsp(data, null, callback);
    }

    /**
     * 保存验证数据中的游戏用户id，交给渠道后回调 7
     */
    public void onLoginRsp(String data, HashMap<String, Object> extra, ICallback callback) {
        // A null extra is stored as an empty map, so getLoginRspExtra never returns null from
        // here.
        ChannelManager.getInstance().setLoginRspExtra(extra != null ? extra : new HashMap<String, Object>());
        try {
            // Expects {"content":{"data":{"userId":...}}}. Missing content or data leaves cUid as
            // it was, a missing userId stores "", and bad JSON is logged without stopping the
            // flow.
            JSONObject content = new JSONObject(data).optJSONObject("content");
            if (content != null && content.optJSONObject("data") != null) {
                UserInfo.getInstance().setcUid(content.optJSONObject("data").optString("userId"));
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        // The channel's own result is only logged.
        channel().onLoginRsp(data, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject data) {
                showLog("channel onLoginRsp : " + resultCode);
            }
        });
        // The game gets 7 right after the hand-off, whatever the channel reports.
        callback.onFinished(7, ChannelUtils.jsonMsg("登录验证数据回传成功"));
    }

    public void logout(Activity activity, ICallback callback) {
        channel().logout(activity, callback);
    }

    /**
     * 渠道以 yh_order_id 下单，游戏未给出时使用 cp_order_id
     */
    public void buy(Activity activity, HashMap<String, Object> payInfo, ICallback callback) {
        // Works on a copy, so the game's map is not changed. Example: {cp_order_id: "A1"} sends
        // yh_order_id "A1". A key already present, even with a null value, is kept.
        HashMap<String, Object> orderInfo = new HashMap<>(payInfo);
        if (!orderInfo.containsKey("yh_order_id")) {
            orderInfo.put("yh_order_id", orderInfo.get("cp_order_id"));
        }
        channel().buy(activity, orderInfo, callback);
    }

    public void showGameSpirit(Activity activity) {
        channel().showGameSpirit(activity);
    }

    public void exit(Activity activity, ICallback callback) {
        channel().exit(activity, callback);
    }

    public String getGameID() {
        return ManifestUtils.get("YH_GAME_ID");
    }

    public String getChannelID() {
        return ManifestUtils.get("YH_CHANNEL_ID");
    }

    public String getAppID() {
        return ManifestUtils.get("YH_APP_ID");
    }

    /**
     * 用户信息：1 成功 (is_real_name, is_adult, age)，0 未登录
     */
    public void getUserInfo(Activity activity, ICallback callback) {
        // Logged in means a non-empty channel session id, which Logout clears; the channel is not
        // asked.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            callback.onFinished(0, ChannelUtils.jsonMsg("用户未登录"));
            return;
        }
        UserInfo.ChannelRealNameInfo realNameInfo = UserInfo.getInstance().getChannelRealNameInfo();
        JSONObject data = ChannelUtils.jsonMsg("获取用户信息成功");
        try {
            // is_real_name is sent as 1 or 0; is_adult and age are the stored strings, or "" if
            // the channel never set them.
            data.put(HandleSdkUtils.RealNameType.IS_REAL_NAME, realNameInfo.isRealName() ? 1 : 0);
            data.put(HandleSdkUtils.RealNameType.IS_ADULT, realNameInfo.getIsAdult());
            data.put(HandleSdkUtils.RealNameType.AGE, realNameInfo.getAge());
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        // A failed put is logged and the result is still 1, with the fields added so far.
        callback.onFinished(1, data);
    }

    public void updateUserInfo(Activity activity, HashMap<String, Object> userInfo) {
        channel().updateUserInfo(activity, userInfo);
    }

    public void showRealName(Activity activity, ICallback callback) {
        channel().showRealName(activity, callback);
    }

    public void setOnRnListener(Activity activity, ICallback callback) {
        channel().setOnRnListener(activity, callback);
    }

    public void onCreate(Activity activity) {
        channel().onCreate(activity);
    }

    public void onStart(Activity activity) {
        channel().onStart(activity);
    }

    public void onRestart(Activity activity) {
        channel().onRestart(activity);
    }

    public void onPause(Activity activity) {
        channel().onPause(activity);
    }

    public void onResume(Activity activity) {
        try {
            // PermissionManager goes first, and its failure is logged so the channel's onResume
            // still runs.
            PermissionManager.getInstance().onResume(activity);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        channel().onResume(activity);
    }

    public void onStop(Activity activity) {
        channel().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        channel().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        channel().onNewIntent(activity, intent);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        channel().onWindowFocusChanged(activity, hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        channel().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        // Role and purchase reports use channelUpdate, which falls back to ChannelAPI when the
        // channel has no Update interface.
        channelUpdate().onUploadCreateRole(activity, roleInfo);
    }

    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        channelUpdate().onLoginRoleInfo(activity, roleInfo);
    }

    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        channelUpdate().onUpdateRoleInfo(activity, roleInfo);
    }

    public void onReportTaskEvent(Activity activity, String taskEvent, HashMap<String, Object> taskInfo) {
        channelUpdate().onReportTaskEvent(activity, taskEvent, taskInfo);
    }

    public void onBuyItem(Activity activity, HashMap<String, Object> roleInfo, HashMap<String, Object> itemInfo) {
        channelUpdate().onBuyItem(activity, roleInfo, itemInfo);
    }

    /**
     * 权限申请由 PermissionManager 完成，成功回调 66
     */
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallback callback) {
        PermissionManager.getInstance().onRequestRunPermission(activity, permissions, callback);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // PermissionManager sees the result first; then the channel's Permission interface, or
        // ChannelAPI in its place, gets every result as well.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        channelPermission().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
