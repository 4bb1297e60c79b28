/*
 * Adapts a channel SDK (ChannelAPI) to the game-facing ChannelSdk interface by forwarding each
 * call and turning channel callbacks into the game's callback types. Most channel results are
 * re-posted to the main looper before the game's callback runs. Login has two stages: the
 * channel's uid and token are exchanged through LoginModel for an account from this SDK's server,
 * and the result is stored in the shared BnSdkData channel login entity. Payment reads that
 * entity: after a switch check it uses BnPaySDK when a username and uid are stored, or else
 * fetches an order from the server and buys through the channel. Role updates and lifecycle events
 * are passed straight to the channel; the role methods also need the context saved by init.
 */
package com.jaltano.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jaltano.bn.login.model.LoginModel;
import com.jaltano.channel.sdk.ChannelAPI;
import com.jaltano.channel.sdk.ChannelCallback;
import com.jaltano.channel.sdk.ChannelManager;
import com.jaltano.sdk.advert.AdvertSDK;
import com.jaltano.sdk.advert.buy.model.MediaOrderInfoModel;
import com.jaltano.sdk.advert.entity.AdvertEntity;
import com.jaltano.sdk.bnpay.BnPaySDK;
import com.jaltano.sdk.bnpay.model.BuyModel;
import com.jaltano.sdk.callback.ExitGameCallBack;
import com.jaltano.sdk.callback.InitCallBack;
import com.jaltano.sdk.callback.LoginCallBack;
import com.jaltano.sdk.callback.LoginRspCallback;
import com.jaltano.sdk.callback.PayCallBack;
import com.jaltano.sdk.callback.ShowRealNameCallBack;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.ErrorDialogFragment;
import com.jaltano.sdk.ui.InitDismissListener;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 渠道sdk适配器，所有接入的渠道如何兼容在这里修改
 */
public class ChannelAdapter extends ChannelSdk {
    private static final String TAG = "ChannelAdapter";

    /**
     * Channel SDK that every operation delegates to; it is set once in the constructor.
     */
    private ChannelAPI channelAPI;
    /**
     * Saved by init and later passed to ChannelSdkManager.updateBnBindInfo by the three role
     * methods, so it is null until init has run.
     */
    private Context context;

    public ChannelAdapter(ChannelAPI sdk) {
        this.channelAPI = sdk;
    }

    @Override
    public void init(Context context, int sdkVersion, InitCallBack back) {
        BnLog.d(TAG, "start channel init");
        this.context = context;
        // The context is cast to Activity, so init needs an Activity. Orientation, debug flag and
        // game version come from the shared SDK singletons.
        channelAPI.init((Activity) context, SdkManager.getInstance().getSdkInfo().orientation, BnSdkData.getInstance().isDebug, BnSdkData.getInstance().gameVersion, new ChannelCallback() {
            @Override
            public void onFinished(final int code, final JSONObject data) {
                // The thread the channel calls back on is not fixed here, so the result is
                // re-posted so that InitCallBack runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BnLog.d(TAG, "channel init result, the code is: " + code);
                            // The message stays empty unless data has a non-null "msg".
                            // String.valueOf also accepts non-string values, so a numeric 5
                            // becomes "5".
                            String msg = "";
                            if (data != null) {
                                if (data.opt("msg") != null) {
                                    msg = String.valueOf(data.opt("msg"));
                                }
                            }

                            back.result(code, msg);
                        } catch (Throwable t) {
                            BnLog.catchLog(t);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void login(final Context context, final LoginCallBack back) {
        BnLog.d(TAG, "start channel login");
        channelAPI.login((Activity) context, new ChannelCallback() {
            @Override
            public void onFinished(final int code, final JSONObject data) {
                BnLog.d(TAG, "channel login result, the code is: " + code);
                // With no callback the channel result is only logged and nothing is posted.
                if(back == null) return;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getLoginResult(context, code, data, back);
                        } catch (Throwable t) {
                            BnLog.catchLog(t);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread from login's posted Runnable. The game sees code 0 only after the
     * server exchange succeeds. The server uses 1 for success, but the game callback uses 0, so a
     * server resultCode of 1 becomes finish(authorize_code, "bn", 0, msg), and a server failure
     * becomes code 1.
     */
    final void getLoginResult(final Context context, final int code, JSONObject data, final LoginCallBack back) {
        if (data == null) {
            BnLog.d(TAG, "login error, data is null");
            // A missing payload is reported as failure code 1 with a fixed retry message.
            back.finish("", "", 1, "登录异常，请稍后重试");
            return;
        }

        String msg = data.optString("msg");
        if (code != 0) {
            BnLog.d(TAG, "login fail callback, code : " + code + "msg : " + msg);
            // A nonzero channel code is forwarded unchanged with the channel's message, and the
            // server is not contacted.
            back.finish("", "", code, msg);
            return;
        }

        //服务器交互返回给游戏的信息是bn独立账号
        int loginType = ChannelManager.getInstance().getChannelLoginType();
        String sid = data.optString("sid");
        //uid为渠道独立登录uid
        String cUid = data.optString("uid");
        BnSdkData.getInstance().getChannelLoginEntity().setcUid(cUid);
        if ("ysdk".equals(ChannelManager.getInstance().getChannel())) {//腾讯应用宝渠道用户使用ysdk_token请求
            // For the "ysdk" channel the token sent to the server is "ysdk_token" instead of
            // "sid".
            sid = data.optString("ysdk_token");
        }

        LoginModel loginModel = new LoginModel();
        final Context finalContext = context;
        loginModel.loginFromChannel(loginType, cUid, sid, new LoginModel.LoginCallBack() {
            @Override
            public void finish(SqlDataEntity sqlData, int resultCode, String msg) {
                // Success needs both resultCode 1 and a non-null sqlData. A resultCode of 1 with
                // null sqlData takes the failure branch.
                if (resultCode == 1 && sqlData != null) {
                    BnLog.d(TAG, "request channel login success, uid : " + sqlData.user_id + ", sid : " + sqlData.authorize_code + ", cUid : " + sqlData.openid);
                    // These fields overwrite the shared login entity. onPay later reads username
                    // and uid from it to choose the payment path.
                    BnSdkData.getInstance().getChannelLoginEntity().sid = sqlData.authorize_code;
                    BnSdkData.getInstance().getChannelLoginEntity().setUid(sqlData.user_id);
                    BnSdkData.getInstance().getChannelLoginEntity().setcUid(sqlData.openid);

                    //返回的登录用户名
                    BnSdkData.getInstance().getChannelLoginEntity().username=sqlData.username;
                    // The game is told of success before the account is saved locally and before
                    // the advert sign-up is reported.
                    back.finish(sqlData.authorize_code, "bn", 0, msg);
                    ChannelSdkManager.saveUserToNative(finalContext, sqlData.user_id, sqlData.username, sqlData.password, null);
                    // Only a successful exchange reports a sign-up, typed "normal", with isSuccess
                    // true.
                    registerAdvertResult("normal", true);
                } else {
                    back.finish("", "", 1, msg);
                }
            }
        });
    }

    /**
     * Builds an AdvertEntity holding a single non-repeat register record and passes it to
     * AdvertSDK.signUp.
     */
    private void registerAdvertResult(String type, boolean isSuccess) {
        AdvertEntity advertEntity = new AdvertEntity();
        AdvertEntity.Register register = new AdvertEntity.Register();
        register.type = type;
        register.isSuccess = isSuccess;
        register.isRepeat = false;
        advertEntity.register = register;
        AdvertSDK.getInstance().signUp(advertEntity);
    }


    @Override
    public void loginRsp(String uid, HashMap<String, Object> extInfo, final LoginRspCallback callback) {
        BnLog.d(TAG, "start channel loginRsp");
        // The channel's verification result is only logged. The game's callback below is not tied
        // to it.
        channelAPI.onLoginRsp(uid, new ChannelCallback() {
            @Override
            public void onFinished(final int code, final JSONObject data) {
                BnLog.d(TAG, "channel loginRsp result, the code is: " + code);
            }
        });
        // The callback gets code 7 right away, before the channel has answered.
        callback.finish(7, "账号验证成功");
    }

    @Override
    public void logout(final LoginCallBack back) {
        BnLog.d(TAG, "start channel logout");
        // Logout uses the Activity stored as loginContext in BnSdkStateManager rather than taking
        // a context. The channel code is forwarded unchanged on the main thread.
        channelAPI.logout((Activity) BnSdkStateManager.getInstance().loginContext, new ChannelCallback() {
            @Override
            public void onFinished(final int code, final JSONObject data) {
                BnLog.d(TAG, "channel logout result, the code is: " + code);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String msg = "";
                            if (data != null) {
                                msg = data.optString("msg");
                            }
                            back.finish("", "", code, msg);
                        } catch (Throwable t) {
                            BnLog.catchLog(t);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPay(final Context context, final HashMap<String, String> buyParams, final PayCallBack back) {
        BnLog.d(TAG, "start channel onPay");
        // switchPay decides the path. Code 1 with a stored username and uid goes to bnBuy. Code 1
        // without them, or any other code, goes to getOrder and then channelBuy. For example, a
        // switch code of 0 always buys through the channel.
        new BuyModel().switchPay(buyParams, new BuyModel.SwitchPayResult() {
            @Override
            public void finish(String sw, int code, String msg) {
                BnLog.d(TAG, "the switch pay result is: " + code + "    message: " + msg + "   sw: " + sw);
                if (code == 1) {
                    // getLoginResult sets both username and uid on success, so before a successful
                    // exchange this check fails and the channel path is used.
                    if (BnSdkData.getInstance().getChannelLoginEntity() != null && !StringUtils.isEmpty(BnSdkData.getInstance().getChannelLoginEntity().username)&&!StringUtils.isEmpty(BnSdkData.getInstance().getChannelLoginEntity().getUid())) {//使用bn支付
                        bnBuy(context, buyParams, back);
                    } else {
                        getOrder(context, buyParams, back);
                    }
                } else {
                    getOrder(context, buyParams, back);
                }
            }
        });
    }

    /**
     * The string map is converted with HashUtils.str2obj for the channel. The channel code and the
     * "msg" field go to the game on the main thread.
     */
    final void channelBuy(final Context context, final HashMap<String, String> buyParams, final PayCallBack back) {
        BnLog.d(TAG, "start channelBuy");

        channelAPI.buy((Activity) context, HashUtils.str2obj(buyParams), new ChannelCallback() {
            @Override
            public void onFinished(final int code, final JSONObject data) {
                BnLog.d(TAG, "channelBuy result, the code is: " + code);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String msg = "";
                            if (data != null) {
                                msg = data.optString("msg");
                            }
                            back.finish(code, msg);
                        } catch (Throwable t) {
                            BnLog.catchLog(t);
                        }
                    }
                });
            }
        });
    }

    private void bnBuy(final Context context, final HashMap<String, String> buyParams, final PayCallBack back) {
        BnLog.d(TAG, "start bnBuy");
        // This path does not post to the main looper itself, so the game's callback runs on
        // whatever thread BnPaySDK's listener uses.
        BnPaySDK.getInstance().pay(buyParams, new BnPaySDK.OnPayResultListener() {
            @Override
            public void finish(int code, String msg) {
                BnLog.d(TAG, "bnBuy result, the code is: " + code);
                back.finish(code, msg);
            }
        });
    }

    private void getOrder(final Context context, final HashMap<String, String> buyParams, final PayCallBack back) {
        // The loading dialog stays up during the order request and is dismissed before any branch
        // of the result is handled.
        BnLoadingDialog.getInstance().show(context, "正在获取订单信息");
        BuyModel buyModel = new BuyModel();
        buyModel.getOrder(buyParams, new BuyModel.GetOrderResult() {

            @Override
            public void finish(HashMap<String, String> map, int code, String msg) {
                BnLog.d(TAG, "the getOrder result is: " + code + "   " + msg);
                BnLoadingDialog.getInstance().dismiss();
                if (code == 1) {
                    // The channel purchase uses the map returned by the server, not the original
                    // buyParams.
                    channelBuy(context, map, back);
                    try {
                        // The order info is saved after the channel purchase has started. A
                        // failure here is logged and does not affect the purchase.
                        if(map.containsKey("yh_order_id")){
                            MediaOrderInfoModel.getInstance().saveOrderInfo(map.get("yh_order_id"), map);
                        }
                    }catch(Throwable throwable){
                        BnLog.catchLog(throwable);
                    }
                } else if (code == 2) {
                    final ErrorDialogFragment dialog = ErrorDialogFragment.newInstance();
                    if (!dialog.isAdded()) {
                        dialog.setData(msg);
                        dialog.setDismissListener(new InitDismissListener() {
                            @Override
                            public void dismiss() {
                                back.finish(33, msg);
                            }
                        });

                        // The dialog is attached to loginContext's fragment manager, so
                        // loginContext must be an Activity.
                        dialog.show(((Activity) BnSdkStateManager.getInstance().loginContext).getFragmentManager(), "login_error_dialog");
                    }
                } else {
                    back.finish(33, msg);
                }
            }
        });
    }

    /**
     * Left empty, so the float window calls have no effect for this channel.
     */
    @Override
    public void showFloat() {
    }

    @Override
    public void closeFloat() {
    }

    @Override
    public void showRealName(Activity activity, final ShowRealNameCallBack back) {
        // The base class runs first. The channel's code then maps to a message: 1 means verified
        // now, 2 means already verified, anything else means cancelled. This result is not
        // re-posted to the main thread.
        super.showRealName(activity, back);
        channelAPI.showRealName(activity, new ChannelCallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                BnLog.d(TAG, "the showRealName result is: " + code);
                String msg = "实名认证取消";
                if (code == 1) {
                    msg = "完成实名认证";
                } else if (code == 2) {
                    msg = "当前用户已经实名认证";
                }
                if (back != null) {
                    back.result(code, msg);
                }
            }
        });
    }

    @Override
    public void createRoleInfo(HashMap<String, Object> roleInfoMap) {
        // The channel receives loginContext, while updateBnBindInfo receives the context saved by
        // init.
        channelAPI.onUploadCreateRole((Activity) BnSdkStateManager.getInstance().loginContext, roleInfoMap);
        ChannelSdkManager.updateBnBindInfo(context, roleInfoMap);
    }

    @Override
    public void initRoleInfo(HashMap<String, Object> roleInfoMap) {
        channelAPI.onLoginRoleInfo((Activity) BnSdkStateManager.getInstance().loginContext, roleInfoMap);
        ChannelSdkManager.updateBnBindInfo(context, roleInfoMap);
    }

    @Override
    public void uploadRoleInfo(HashMap<String, Object> roleInfoMap) {
        channelAPI.onUpdateRoleInfo((Activity) BnSdkStateManager.getInstance().loginContext, roleInfoMap);
        ChannelSdkManager.updateBnBindInfo(context, roleInfoMap);
    }

    @Override
    public void exitGame(final Context context, final ExitGameCallBack back) {
        // Code 28 opens a confirmation dialog. Any other code lets the game exit at once.
        channelAPI.exit((Activity) context, new ChannelCallback() {

            @Override
            public void onFinished(int code, JSONObject data) {
                // 28: the game shows its own exit confirmation
                if (code == 28) {
                    exitGameHintFormChannel(context, back);
                } else {
                    back.finish();
                }
            }
        });
    }

    /**
     * The dialog is built on the main looper. "继续游戏" only closes it, so the game's exit callback
     * never fires. Only "退出游戏" calls back.finish. The outer try covers failures in creating or
     * posting the Handler, and the inner try covers failures in building or showing the dialog.
     */
    private void exitGameHintFormChannel(final Context context, final ExitGameCallBack back) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    try {
                        //@formatter:off
                        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).
                                setTitle("系统提示").
                                setMessage("请确认是否要退出游戏！").
                                setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).
                                setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        back.finish();
                                    }
                                }).show();
                        //@formatter:on
                    } catch (Throwable t) {
                        BnLog.catchLog(t);
                    }
                }
            });
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
    }

    /**
     * activity的生命周期事件
     */

    @Override
    public void onCreate(Activity act) {
        // Each lifecycle event from here on is forwarded to the channel unchanged and adds nothing
        // of its own.
        channelAPI.onCreate(act);
    }

    @Override
    public void onStart(Activity act) {
        channelAPI.onStart(act);
    }

    @Override
    public void onRestart(Activity act) {
        channelAPI.onRestart(act);
    }

    @Override
    public void onResume(Activity act) {
        channelAPI.onResume(act);
    }

    @Override
    public void onPause(Activity act) {
        channelAPI.onPause(act);
    }

    @Override
    public void onStop(Activity act) {
        channelAPI.onStop(act);
    }

    @Override
    public void onDestroy(Activity act) {
        channelAPI.onDestroy(act);
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        channelAPI.onNewIntent(act, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
        channelAPI.onWindowFocusChanged(act, hasFocus);
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        channelAPI.onActivityResult(act, requestCode, resultCode, data);
    }

    @Override
    public void onRequestRunPermission(Activity act, List<String> perms, ChannelCallback callback) {
        // The caller's callback is handed straight to the channel, so the permission result
        // reaches the caller unchanged.
        channelAPI.onRequestRunPermission(act, perms, callback);
    }

    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        // The base class handles the permission result before the channel sees it.
        super.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
        channelAPI.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
    }
}
