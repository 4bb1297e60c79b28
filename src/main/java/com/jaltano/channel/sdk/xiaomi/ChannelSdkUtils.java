/*
 * Connects the shared channel SDK interface to the MiCommplatform game SDK. Every overridden
 * method first calls its superclass version, then drives the platform SDK. Most methods report
 * back through an ICallbackUtils with an integer code and a JSON message. init reads an app id and
 * key from manifest metadata, starts the platform and notifies HandleSdkUtils. Login, real-name
 * and logout results are also recorded in the HandleSdkUtils singleton. Login success, payment and
 * exit results are posted to the main thread before they reach the caller.
 */
package com.jaltano.channel.sdk.xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.channel.utils.ChannelSdkApi;
import com.jaltano.channel.utils.ChannelUtils;
import com.jaltano.channel.utils.HandleSdkUtils;
import com.jaltano.channel.utils.ICallbackUtils;
import com.jaltano.channel.utils.LogUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 小米渠道SDK接入
 */
public class ChannelSdkUtils extends ChannelSdkApi {

    // logic data && callback util
    private boolean isInit = false;
    /**
     * Simple class name, appended to payment cancel and failure data to tag where the report came
     * from.
     */
    private String className = getClass().getSimpleName();

    // common util
    private Activity initActivity;
    private boolean isLandScape;
    private ICallbackUtils initCallback;

    // other util
    private Activity loginActivity;
    /**
     * Set on each login call; onLoginSuccess answers through this field, so it holds the callback
     * of the most recent login.
     */
    private ICallbackUtils loginCallback;
    /**
     * Holds the callback of the latest buy call. Cancel and failure results go through it, while
     * success uses the callback captured by that call.
     */
    private ICallbackUtils payCallback;
    private ICallbackUtils logoutCallback;
    private ICallbackUtils exitCallback;

    /**
     * 渠道sdk初始化时 设置渠道id 游戏id
     * @param channelID 渠道id
     * @param packName  渠道名
     * @param gameID   申请的游戏id
     *
     */
    public ChannelSdkUtils(String packName, int channelID, int gameID) {
        // Only registers the channel name, channel id and game id with HandleSdkUtils; no platform
        // SDK work happens until init.
        HandleSdkUtils.getInstance().setChannelData(packName, channelID, gameID);
    }


    @Override
    public void init(Activity activity, int isLand, boolean isTest, String sdkPre,
                     final ICallbackUtils callback) {
        super.init(activity, isLand, isTest, sdkPre, callback);

        // paramer init
        initActivity = activity;
        initCallback = callback;

        // SDK init
        LogUtils.d("Platform init start");

        // 获取渠道配置信息
        String appId = ChannelUtils.getManifestData(activity, "YHC_APP_ID");// 与渠道申请的appid一致
        // Both values come from application manifest metadata, and TextUtils.isEmpty treats null
        // and empty alike, so a missing entry stops init.
        String appKey = ChannelUtils.getManifestData(activity, "YHC_APP_KEY");// 与渠道申请的appkey一致

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            // Returns before the platform starts, leaving isInit false and HandleSdkUtils
            // untouched, so the caller only receives code 65.
            callback.onFinished(65,
                    ChannelUtils.jsonMsg("渠道配置文件缺失"));
            return;
        }

        // 渠道初始化
        MiCommplatform.getInstance().onMainActivityCreate(activity);

        LogUtils.d("Platform init success");
        // Marks init as done and notifies HandleSdkUtils before the caller hears code 64.
        isInit = true;
        HandleSdkUtils.getInstance().initSuccess();
        callback.onFinished(64, ChannelUtils.jsonMsg("初始化成功"));
    }

    @Override
    public void login(final Activity activity, final ICallbackUtils callback) {
        super.login(activity, callback);

        // 参数初始化
        loginActivity = activity;
        loginCallback = callback;

        LogUtils.d("Platform login start");

        // 在主线程拉起渠道登录
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // The platform login screen is always opened from the main thread, whatever thread
            // called login.
            public void run() {
                MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
                    public void finishLoginProcess(int code, MiAccountInfo info) {
                        switch (code) {
                            // Code -18006 only writes a log line; the caller gets no callback for
                            // it.
                            case -18006:
                                LogUtils.d("Platform Login Fail Action Executed");
                                break;
                            case -102:
                                // 登录失败
                                LogUtils.d("Platform login fail");
                                // An explicit failure (-102) and any unlisted code both report 1,
                                // and cancel (-12) reports 2. Success goes through onLoginSuccess,
                                // which reports 0.
                                callback.onFinished(1,
                                        ChannelUtils.jsonMsg("登陆失败"));
                                break;
                            case -12:
                                //登录取消
                                LogUtils.d("Platform login cancel");
                                callback.onFinished(2,
                                        ChannelUtils.jsonMsg("登陆取消"));
                                break;
                            case 0:
                                //登录成功
                                String uid = info.getUid();
                                String token = info.getSessionId();
                                // The session id serves as the token. HandleSdkUtils records it
                                // with the uid, passing false as the third argument, before the
                                // caller is told.
                                HandleSdkUtils.getInstance().loginSuccess(token, uid, false);
                                onLoginSuccess(token, uid);
                                break;
                            default:
                                // 登录失败
                                LogUtils.d("Platform login fail , code : " + code);
                                callback.onFinished(1,
                                        ChannelUtils.jsonMsg("登陆失败"));
                        }
                    }
                });
            }
        });
    }


    @Override
    public void showRealName(final Activity activity, final ICallbackUtils callback) {
        super.showRealName(activity, callback);
        LogUtils.d("Platform showRealName Start");

        // realname
        if (HandleSdkUtils.getInstance().isRealName()) {
            callback.onFinished(2, ChannelUtils.jsonMsg("当前账号已实名"));
            return;
        }

        // 弹出实名认证弹窗
        MiCommplatform.getInstance().realNameVerify(activity, new OnRealNameVerifyProcessListener() {
            // Success marks the account verified in HandleSdkUtils, so a later showRealName call
            // takes the early return above.
            public void onSuccess() {
                LogUtils.d("Platform showRealName success");

                // 成功后回调至CP侧
                HandleSdkUtils.getInstance().realNameSuccess(true);
                callback.onFinished(1,
                        ChannelUtils.jsonMsg("实名认证成功"));
            }

            @Override
            public void closeProgress() {
                LogUtils.d("Platform showRealName cancel");
                // 失败后回调至CP侧
                callback.onFinished(0,
                        ChannelUtils.jsonMsg("实名认证取消"));
            }

            @Override
            public void onFailure() {
                LogUtils.d("Platform showRealName fail, no login");

                // 失败后回调至CP侧
                callback.onFinished(0,
                        ChannelUtils.jsonMsg("实名认证失败"));
            }
        });
    }

    /**
     * 登录成功时的操作
     *
     * @param token 登录token
     * @param uId   渠道账号Id
     */
    public void onLoginSuccess(String token, String uId) {
        // Builds the success payload, where sid carries the session token and uid the account id.
        // A JSON error is only printed, and the partly filled object is still sent.
        final JSONObject data = new JSONObject();
        try {
            data.put("sid", token);
            data.put("uid", uId);
            data.put("msg", "登录成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("Platform Login Success");
        // Posted to the main thread, so the caller gets the result there whatever thread the
        // platform listener used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the stored loginCallback rather than a parameter, so login must have run
                // first for this field to be set.
                loginCallback.onFinished(0, data);
            }
        });
    }

    @Override
    public void onLoginRsp(String s, ICallbackUtils iCallbackUtils) {
        super.onLoginRsp(s, iCallbackUtils);
    }


    @Override
    public void logout(final Activity activity, final ICallbackUtils callback) {
        super.logout(activity, callback);
        logoutCallback = callback;

        LogUtils.d("Platform logout start");

        // No platform call is made: logout only updates HandleSdkUtils and reports 21 right away.
        HandleSdkUtils.getInstance().logoutSuccess();

        LogUtils.d("Platform logout success");
        callback.onFinished(21,
                ChannelUtils.jsonMsg("注销成功"));

    }

    @Override
    public void buy(final Activity activity, HashMap<String, Object> map,
                    final ICallbackUtils callback) {
        super.buy(activity, map, callback);
        payCallback = callback;

        LogUtils.d("Platform buy start");

        // The map is copied into JSON so that keys can be read with optString, which yields an
        // empty string for a missing key.
        JSONObject jsonObject = new JSONObject(map);

        String money = jsonObject.optString("amount");

        // The amount arrives in fen. The int cast binds before the division, so "1999" becomes
        // 1999.0, then 1999, then 19 yuan, dropping the remainder. A missing or non-numeric amount
        // makes Double.valueOf throw before the try block is reached.
        Double dValue = Double.valueOf(money);

        // 金额由分转为元
        int iValue = (int) dValue.doubleValue() / 100;

        // The platform order id is the yh_order_id value, not cp_order_id; it is also echoed in
        // cancel and failure reports.
        final String orderId = jsonObject.optString("yh_order_id");

        MiBuyInfo miBuy = new MiBuyInfo();

        miBuy.setCpOrderId(orderId);
        // No extra user info is passed to the platform.
        miBuy.setCpUserInfo("");
        miBuy.setAmount(iValue);

        try {
            // Only exceptions thrown while starting the payment are caught; they are logged, and
            // no callback is made for them.
            MiCommplatform.getInstance().miUniPay(activity, miBuy, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(final int code) {

                    // Each payment result is handled on the main thread.
                    new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                        @Override
                        public void run() {
                            switch (code) {
                                // Code -18006 means the action returned while still in progress.
                                // Only a log line is written, the caller hears nothing, and the
                                // order state has to be queried separately.
                                case -18006:
                                    //操作执行过程中返回，请查询订单状态
                                    LogUtils.d("Platform Action Executed");
                                    break;
                                case 0:
                                    //支付成功
                                    LogUtils.d("Platform buy success");
                                    // Success reports 32 through this call's own callback, with a
                                    // plain message and no order id.
                                    callback.onFinished(32,
                                            ChannelUtils.jsonMsg("支付成功"));
                                    break;
                                case -18004:
                                    //支付取消
                                    LogUtils.d("Platform buy cancel");
                                    // Cancel reports 34 and failure reports 33. Both go through
                                    // jsonData, with the order id, platform code and a class and
                                    // method tag.
                                    payCallback.onFinished(34,
                                            ChannelUtils.jsonData("支付取消",
                                                    orderId, code,
                                                    className + ",buy()"));
                                    break;
                                case -18003:
                                    //支付失败
                                    LogUtils.d("Platform buy fail, code : " + code);
                                    payCallback.onFinished(33,
                                            ChannelUtils.jsonData("支付失败",
                                                    orderId, code,
                                                    className + ",buy()"));
                                    break;
                                default:
                                    // 支付失败
                                    LogUtils.d("Platform buy fail, code : " + code);
                                    // Any unlisted code is treated as failure and also reports 33.
                                    payCallback.onFinished(33,
                                            ChannelUtils.jsonData("支付失败",
                                                    orderId, code,
                                                    className + "buy()"));
                                }
                            }
                        });
                    }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e("Platform Buy Fail , Channel Interface Wrong");
        }
    }

    @Override
    // 创建角色时上报角色信息
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> map) {
        // The create, login and update role hooks all forward the same map to
        // onUploadPlatformRoleInfo.
        super.onUploadCreateRole(activity, map);
        LogUtils.d("Platform onUploadCreateRole Start");

        // 代码处理部分
        onUploadPlatformRoleInfo(activity, map);

        LogUtils.d("Platform onUploadCreateRole Success");
    }


    @Override
    // 角色登录时上报角色信息
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> map) {
        super.onLoginRoleInfo(activity, map);
        LogUtils.d("Platform onLoginRoleInfo Start");

        // 代码中处理的相关内容
        onUploadPlatformRoleInfo(activity, map);

        LogUtils.d("Platform onLoginRoleInfo Success");
    }

    @Override
    // 角色更新时调用
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> map) {
        super.onUpdateRoleInfo(activity, map);
        LogUtils.d("Platform onUpdateRoleInfo Start");

        // 代码中处理的相关内容
        onUploadPlatformRoleInfo(activity, map);

        LogUtils.d("Platform onUpdateRoleInfo Success");
    }

    /**
     * Reads rid, rl, rn, sid and sn, which match the RoleData key values in SDKParamKey, and
     * submits them to the platform. Missing keys become empty strings.
     */
    public void onUploadPlatformRoleInfo(Activity activity, HashMap<String, Object> map) {

        JSONObject jsonObject = new JSONObject(map);

        String roleId = jsonObject.optString("rid");
        String roleLevel = jsonObject.optString("rl");
        String roleName = jsonObject.optString("rn");
        String serverId = jsonObject.optString("sid");
        String serverName = jsonObject.optString("sn");

        RoleData data = new RoleData();
        data.setLevel(roleLevel);
        data.setRoleId(roleId);
        data.setRoleName(roleName);
        data.setServerId(serverId);
        data.setServerName(serverName);
        // Zone id and zone name are filled with the same server id and server name values.
        data.setZoneId(serverId);
        data.setZoneName(serverName);

        // Submission takes no listener, so no result from the platform is observed here.
        MiCommplatform.getInstance().submitRoleData(activity, data);
    }


    @Override
    public void exit(final Activity activity, final ICallbackUtils callback) {
        super.exit(activity, callback);
        exitCallback = callback;

        // The platform runs its exit flow. Only code 10001 posts code 27 to the caller on the main
        // thread; any other code produces no callback.
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if (code == 10001) {
                    LogUtils.d("Platform exit start");
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinished(27,
                                            ChannelUtils.jsonMsg("退出游戏"));
                                }
                            }
                    );
                }
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        LogUtils.d("Platform onDestroy start");
        // Counterpart to the onMainActivityCreate call made in init.
        MiCommplatform.getInstance().onMainActivityDestory();
    }
}
