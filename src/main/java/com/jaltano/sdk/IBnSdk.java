/*
 * Acts as the single entry point that game code calls for init, login, login verification,
 * payment, role reporting, exit and Activity lifecycle events, forwarding each call to the current
 * ChannelSdk while also feeding the statistics, advert, crash-report and real-name components.
 * Shared progress lives in BnSdkStateManager: lifeCycle goes from 0 to 1 when channel init
 * answers, to 2 when channel login answers, and to 3 when loginRsp gets result 7; a logout result
 * of 6 or 21 drops it back to 1, and onExitGame resets it to 0. Init runs in a chain: permission
 * and manifest checks, a delayed setup, a server init request, optional update and board dialogs,
 * then channel init, whose callback finally answers the game. Most public calls check lifeCycle
 * first, so callers must follow that order.
 */
package com.jaltano.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.bn.bnfloat.envelope.EnvelopeModel;
import com.jaltano.bn.envelope.EnvelopeManager;
import com.jaltano.bn.utils.PluginManager;
import com.jaltano.bn.verifyname.PayVerifyManager;
import com.jaltano.bn.verifyname.RealNameManager;
import com.jaltano.bn.verifyname.VerifyNameManagerAdapter;
import com.jaltano.bn.verifyname.VerifyNameNewHelper;
import com.jaltano.channel.ChannelSdk;
import com.jaltano.channel.ChannelSdkManager;
import com.jaltano.channel.entity.ChannelRealNameInfoEntity;
import com.jaltano.channel.sdk.ChannelCallback;
import com.jaltano.sdk.adapter.BnFunctionVsAdapter;
import com.jaltano.sdk.advert.AdvertSDK;
import com.jaltano.sdk.advert.buy.model.MediaOrderInfoModel;
import com.jaltano.sdk.advert.entity.AdvertEntity;
import com.jaltano.sdk.callback.ExitGameCallBack;
import com.jaltano.sdk.callback.InitCallBack;
import com.jaltano.sdk.callback.LoginCallBack;
import com.jaltano.sdk.callback.LoginRspCallback;
import com.jaltano.sdk.callback.OnCpRealNameListener;
import com.jaltano.sdk.callback.PayCallBack;
import com.jaltano.sdk.callback.ShowRealNameCallBack;
import com.jaltano.sdk.callback.VerifyNameCallBack;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.ChannelLoginEntity;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.entity.LoginVerificationEntity;
import com.jaltano.sdk.model.MainModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.statistics.StatisticsKicksHelper;
import com.jaltano.sdk.statistics.StatisticsSDK;
import com.jaltano.sdk.ui.BoardDialogFragment;
import com.jaltano.sdk.ui.InitDismissListener;
import com.jaltano.sdk.ui.UpdateDialogFragment;
import com.jaltano.sdk.ui.widget.BuglyUtils;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnDefaultDataUtils;
import com.jaltano.sdk.utils.BnDialogFragmentManager;
import com.jaltano.sdk.utils.BnPackgeManager;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.FinishApplicationManager;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.SdkUtils;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.PermissionManager;

/**
 * 全局SDK类
 */

public class IBnSdk implements BnSDK, BnSDK.AppConfig, BnSDK.ActivityLifecycleListener, FinishApplicationManager.OnFinishApplicationListener {

    /**
     * Eager singleton created at class load. Its constructor also fills the static channelSdk, so
     * the channel exists before any caller can reach getInstance.
     */
    private static final IBnSdk mSdk = new IBnSdk();

    public static IBnSdk getInstance() {
        return mSdk;
    }

    /**
     * The channelSdk declaration below has no initializer, so the value set here survives class
     * initialization. Giving it an initializer such as "= null" would wipe this value, because
     * static initializers run in text order after mSdk is built.
     */
    private IBnSdk() {
        channelSdk = ChannelSdkManager.newInstance();
    }

    /**
     * Static and replaceable: switchChannel swaps it when the server response asks for it. Every
     * forwarding method reads it at call time, so calls made after the swap go to the new channel.
     */
    private static ChannelSdk channelSdk;

    /**
     * Returns whichever channel is current, which may differ before and after the init response
     * has been handled.
     */
    public static BnSDK getChannelSdk() {
        return channelSdk;
    }

    /**
     * All SDK-level diagnostics in this class share the "IBnSdk" debug tag.
     */
    private void showLog(String message) {
        BnLog.d("IBnSdk", message);
    }


    /**
     * Each early exit answers the callback right away: code 65 for a non-Activity context, a
     * missing permission or incomplete manifest data, and code 64 for a repeated init. On success
     * nothing is answered here; the stored callback is answered later from channelInit.
     */
    @Override
    public synchronized void init(final Context application, final int orientation, InitCallBack initCallBack) {
        // Stored before any check, so initContext holds the latest argument even when init is
        // rejected.
        BnSdkStateManager.getInstance().initContext = application;
        // An Activity is required because the update and board dialogs later cast initContext to
        // Activity to reach its FragmentManager.
        if (!(application instanceof Activity)) {
            showLog("init the context can not instanceof Activity");
            initCallBack.result(65, "\u5f53\u524d\u4f20\u9012\u7684Activity\u5bf9\u8c61\u5f02\u5e38");
            BnBugCrashUtils.uploadEvent("\u521d\u59cb\u5316-\u521d\u59cb\u5316\u5931\u8d25",
                    "\u5f53\u524d\u4f20\u9012\u7684Activity\u5bf9\u8c61\u5f02\u5e38");
            return;
        }
        if (!hasMustPermission(application)) {
            showLog("init error, has permission not agree");
            initCallBack.result(65,
                    "\u5e94\u7528\u5b58\u5728\u5fc5\u987b\u4f7f\u7528\u7684\u6743\u9650\u672a\u88ab\u7533\u8bf7");
            BnBugCrashUtils.uploadEvent("\u521d\u59cb\u5316-\u521d\u59cb\u5316\u5931\u8d25",
                    "\u5e94\u7528\u5b58\u5728\u5fc5\u987b\u4f7f\u7528\u7684\u6743\u9650\u672a\u88ab\u7533\u8bf7");

            return;
        }
        // Both conditions must hold to count as a repeat. A second call made while the first is
        // still waiting on its server request (lifeCycle still 0) passes this check and replaces
        // mInitCallBack, so only the latest callback gets the result.
        if (BnSdkStateManager.getInstance().lifeCycle > 0 && BnSdkStateManager.getInstance().mInitCallBack != null) {
            initCallBack.result(64,
                    "\u5f53\u524d\u5df2\u7ecf\u8fdb\u884c\u8fc7\u521d\u59cb\u5316, \u8bf7\u52ff\u91cd\u590d\u521d\u59cb\u5316\u3002");
            return;
        }
        // Held in shared state until channelInit's callback answers it, which can be long after
        // this method returns.
        BnSdkStateManager.getInstance().mInitCallBack = initCallBack;


        // Manifest data is checked only after the callback is stored, so a failure here still
        // leaves that callback in place.
        if (!SdkManager.getInstance().checkUpManifestData()) {
            showLog("init error, check manifest data error, has data is empty");
            initCallBack.result(65,
                    "\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570\u662f\u5426\u5b8c\u6574\u3002");
            BnBugCrashUtils.uploadEvent("\u521d\u59cb\u5316-\u521d\u59cb\u5316\u5931\u8d25",
                    "\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570\u662f\u5426\u5b8c\u6574");
            return;
        }

        // Setup runs 500 ms later on the main looper, so init returns before any of it starts. A
        // Throwable is logged and uploaded; if it is thrown before the server request goes out,
        // the game's callback gets no result.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    IBnSdk.this.initTemplate(orientation);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                    BnBugCrashUtils.uploadEvent("\u521d\u59cb\u5316-\u521d\u59cb\u5316\u5de5\u5177\u7c7b\u6216\u8bf7\u6c42\u63a5\u53e3\u5f02\u5e38",
                            BnBugCrashUtils.getErrorStack(e));
                }
            }
        }, 500);
    }

    /**
     * Reads a JSON array of permission names from assets and returns false at the first one not
     * granted, true when all pass or the array is empty. If the asset cannot be parsed as a JSON
     * array, the JSONException is uploaded and false is returned, which makes init fail.
     */
    private boolean hasMustPermission(Context application) {
        String jsonResult = AssetsUtils.getFile(application, "yhsdk/config/permission_config.json");
        try {
            JSONArray jsArr = new JSONArray(jsonResult);
            for (int i = 0; i < jsArr.length(); i++) {
                // READ_PHONE_STATE is skipped on API 29 and above. For example, on API 30 with
                // ["android.permission.READ_PHONE_STATE", "android.permission.CAMERA"], only
                // CAMERA is checked.
                if (Build.VERSION.SDK_INT >= 29 && "android.permission.READ_PHONE_STATE".equals(jsArr.get(i).toString())) {
                    showLog("PermissionManager Device Api >= 29, Do not apply READ_PHONE_STATE");
                } else {
                    if(BnFunctionVsAdapter.checkSelfPermission(application, jsArr.get(i).toString()) != PackageManager.PERMISSION_GRANTED) {
                        showLog("Permission granted : " + jsArr.get(i).toString());
                        return false;
                    }
                }
            }
            return true;
        } catch (JSONException e) {

            BnLog.catchLog(e);
            BnBugCrashUtils.uploadEvent("\u521d\u59cb\u5316-\u83b7\u53d6\u6743\u9650\u6388\u6743\u60c5\u51b5\u5f02\u5e38",
                    BnBugCrashUtils.getErrorStack(e));
            return false;
        }
    }

    /**
     * Reports the open event to statistics; it has no lifecycle or manifest guard.
     */
    public void sdkOpen() {
        BnLog.d("IbnSdk", "sdk open");
        StatisticsSDK.getInstance().openGame();
    }

    /**
     * Called from onRequestRunPermission when the permission result is 66. The entry event is sent
     * only when manifest data is valid and uploadStartResult is still false.
     */
    public void sdkStart() {
        BnLog.d("IbnSdk", "sdk start");
        if (SdkManager.getInstance().checkUpManifestData()) {
            if (!BnSdkStateManager.getInstance().uploadStartResult) {
                //游戏入口
                StatisticsSDK.getInstance().entryGame();
            }
       }
    }


    /**
     * Order matters: the orientation is set first, then adverts, exit handling (with this object
     * as the finish listener, so onExitGame can be reached), crash reporting and plugin config.
     * The server request goes last so that everything its callback uses is already set up.
     */
    private void initTemplate(final int orientation) {
        Context application = BnSdkStateManager.getInstance().initContext;
        // 初始化模板
        initSdkManager(orientation);
        // 初始化广告
        AdvertSDK.getInstance().init(BnSdkStateManager.getInstance().initContext);
        // 结束游戏管理器
        FinishApplicationManager.getInstance().init(application, this);
        // 初始化Bugly
        BuglyUtils.init(application.getApplicationContext());
        PluginManager.getInstance().initConfig(application);
        //去请求初始化接口
        initShellData();
    }

    /**
     * The caller's orientation is set here and can later be overwritten by switchOrientation from
     * the server response.
     */
    private void initSdkManager(int orientation) {
        SdkManager.getInstance().getFirstTime();
        SdkManager.getInstance().setOrientation(orientation);
    }

    /**
     * Shared SDK data is reset before the request, so the callback below fills fresh state. The
     * callback applies orientation and starts statistics even when result is null.
     */
    private void initShellData() {
        BnSdkData.getInstance().init();
        new MainModel().init(new MainModel.InitCallBack() {
            @Override
            public void finish(final InitEntity result, String rspData) {
                showLog("init request finish , result is null ? " + (result == null));
                switchOrientation(result);
                initStatics();

                // Later steps read the value returned here rather than the raw response, and it is
                // stored as the shared init data that pay checks and dialogs read later.
                InitEntity init = BnDefaultDataUtils.judgeInitEntity(result);
                BnSdkData.getInstance().setInitData(init);
                switchChannel(init.is_sw_bn);

                // A null response skips the update and board dialogs and goes straight to channel
                // init.
                if (result != null) {
                    //  升级弹这里  公告弹窗放在相对于的显示升级和不显示升级里面
                    showUpdate(init);
                } else {
                    channelInit();
                }
            }

        });
    }

    // 按初始化接口返回设置横竖屏方向
    public void switchOrientation(InitEntity response) {
        // Maps "0" to sensor landscape and "1" to sensor portrait; any other value, empty or null
        // keeps the orientation passed to init.
        if (response != null && !StringUtils.isEmpty(response.orientation)) {
            if ("0".equals(response.orientation)) {
                SdkManager.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if ("1".equals(response.orientation)) {
                SdkManager.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    // 切换聚合SDK
    private void switchChannel(String is_sw_bn) {
        // With "1" the static channel is replaced and SdkManager is told true only after the
        // replacement succeeds; any other value, including null, tells it false.
        if ("1".equals(is_sw_bn)) {
            // If switchBnChannel returns null, the current channel is kept and switchChannel is
            // not called.
            ChannelSdk switched = ChannelSdkManager.switchBnChannel();
            if (null == switched) {
                return;
            }
            channelSdk = switched;
            SdkManager.getInstance().switchChannel(true);
        } else {
            SdkManager.getInstance().switchChannel(false);
        }
    }

    //  3.初始化统计组件
    private void initStatics() {
        // Statistics start with an empty uid because no user has logged in at this point; onResume
        // restarts the timer with the real uid later.
        StatisticsSDK.getInstance().init();
        //游戏入口
        StatisticsSDK.getInstance().entryGame();
        StatisticsSDK.getInstance().retryTime();
        StatisticsSDK.getInstance().startTime("");
    }

    //  5.渠道初始化
    private void channelInit() {
        // The orientation passed to the channel comes from SdkManager, so it reflects any server
        // override applied in switchOrientation.
        showLog("channel will init");
        // The callback sets lifeCycle to 1 whatever code the channel returns, so login is allowed
        // even after a failed channel init.
        channelSdk.init(BnSdkStateManager.getInstance().initContext, SdkManager.getInstance().getSdkInfo().orientation, new InitCallBack() {
            @Override
            public void result(int code, String message) {
                // 初始化完成的标志
                BnSdkStateManager.getInstance().lifeCycle = 1;
                BuglyUtils.queryId();
                showLog("channel init finish: " + code + "   " + message);
                //游戏开始
                AdvertSDK.getInstance().startGame(BnSdkStateManager.getInstance().initContext);
                // The red-pack setup starts before the game hears the init result.
                EnvelopeModel envelopeModel = EnvelopeModel.getInstance();
                BnSdkStateManager.getInstance();
                envelopeModel.initRedpack();
                // The game's init callback is answered only when checkEmulator returns false; when
                // it returns true, the game receives no init result from this path.
                if(!EnvelopeModel.getInstance().checkEmulator(BnSdkStateManager.getInstance().initContext)) {
                    showLog("channel init callback");
                    BnSdkStateManager.getInstance().mInitCallBack.result(code, message);
                }
            }
        });
    }

    //  通知弹窗相关
    private void showUpdate(final InitEntity init) {
        // An update dialog needs update present, status "1" and a non-empty link; otherwise the
        // board check runs. Either way the chain ends in channelInit or in ending the app.
        if (null != init.update && "1".equals(init.update.status) && !TextUtils.isEmpty(init.update.link)) {
            update(init);
        } else {
            showBoard(init);
        }
    }

    //  公告弹窗
    private void showBoard(final InitEntity init) {
        // A board dialog needs board present, status "1" and a non-empty msg; otherwise channel
        // init starts directly.
        if (null != init.board && "1".equals(init.board.status) && !TextUtils.isEmpty(init.board.msg)) {
            board(init);
        } else {
            afterInit();
        }
    }

    /**
     * The shared exit point for the dialog chain once no dialog blocks startup.
     */
    private void afterInit() {
        channelInit();
    }

    //  6.弹窗逻辑
    private void update(final InitEntity init) {
        // The dialog content comes from the shared init data, while the dismiss rule reads the
        // init argument; both come from the same stored entity in initShellData.
        showLog("update dialog will show");
        UpdateDialogFragment updateDialog = UpdateDialogFragment.create();
        if (!updateDialog.isAdded()) {
            //  设置弹窗内容
            if (BnSdkData.getInstance().getInitData() != null) {
                updateDialog.setUpdateInfo(BnSdkData.getInstance().getInitData().update);
            }
            //  设置弹窗消失监听
            updateDialog.setDismissListener(new InitDismissListener() {
                @Override
                public void dismiss() {
                    // Worked case: update_type "1" ends the app through over(1) and then killGame,
                    // or System.exit if initContext is not an Activity. "0", any other value or
                    // null continues to the board check.
                    if (null != init.update.update_type) {
                        if (!"1".equals(init.update.update_type)) {
                            showBoard(init);
                        } else {
                            //  结束游戏
                            FinishApplicationManager.getInstance().over(1);
                            if (BnSdkStateManager.getInstance().initContext instanceof Activity) {
                                FinishApplicationManager.getInstance().killGame((Activity) BnSdkStateManager.getInstance().initContext);
                            } else {
                                System.exit(0);
                            }
                        }
                    } else {
                        showBoard(init);
                    }
                }
            });
            // The cast relies on init having already rejected non-Activity contexts.
            updateDialog.show(((Activity) BnSdkStateManager.getInstance().initContext).getFragmentManager(), "updata_dialog");
        }
    }

    /**
     * Mirrors update: after dismiss, board_type "1" ends the app, while any other value or null
     * moves on to channel init.
     */
    private void board(final InitEntity init) {
        showLog("board dialog will show");
        BoardDialogFragment boardDialog = BoardDialogFragment.newInstance();

        if (!boardDialog.isAdded()) {
            if (BnSdkData.getInstance().getInitData() != null) {
                boardDialog.setBoard(BnSdkData.getInstance().getInitData().board);
            }
            boardDialog.setDismissListener(new InitDismissListener() {
                @Override
                public void dismiss() {
                    // Worked case: board_type "1" calls over(1) and kills the game; "2" or null
                    // calls afterInit.
                    if (null != init.board.board_type) {
                        if (!"1".equals(init.board.board_type)) {
                            afterInit();
                        } else {
                            //  结束游戏
                            FinishApplicationManager.getInstance().over(1);
                            if (BnSdkStateManager.getInstance().initContext instanceof Activity) {
                                FinishApplicationManager.getInstance().killGame((Activity) BnSdkStateManager.getInstance().initContext);
                            } else {
                                System.exit(0);
                            }
                        }
                    } else {
                        afterInit();
                    }
                }
            });
            boardDialog.show(((Activity) BnSdkStateManager.getInstance().initContext).getFragmentManager(), "board_dialog");
        }
    }

    //  1.登录
    @Override
    public void login(final Context context, final LoginCallBack callBack) {

        // Context and callback are stored before the lock check, so a call rejected by the lock
        // still replaces the callback that the running channel login will answer.
        BnSdkStateManager.getInstance().loginContext = context;
        BnSdkStateManager.getInstance().loginCallBack = callBack;

        // loginlock is cleared by the channel login callback, by the uninitialized path below, by
        // a failed re-login logout and by logout itself.
        if (BnSdkStateManager.getInstance().loginlock) {
            showLog("now landing , so login lock");
            return;
        }

        BnSdkStateManager.getInstance().loginlock = true;

        //  没有进行初始化不允许登录
        if (BnSdkStateManager.getInstance().lifeCycle == 0) {
            // Without init, the caller gets code 1 and the lock is released so a later attempt can
            // proceed.
            showLog("login fail, no init");
            BnSdkStateManager.getInstance().loginCallBack.finish("", "", 1, "\u672a\u8fdb\u884c\u521d\u59cb\u5316");
            BnSdkStateManager.getInstance().loginlock = false;
            return;
        }

        //防止某些渠道多次登录
        if (BnSdkStateManager.getInstance().lifeCycle == 3) {
            // At lifeCycle 3 the user is already verified, so a logout runs first. Only a logout
            // result of 6 or 21 starts channel login again; any other code reports 1 with the
            // logout message and releases the lock.
            showLog("login fail, now is login , the lifeCycle = 3");
            logout(new LoginCallBack() {
                @Override
                public void finish(String s, String s1, int resultCode, String message) {
                    showLog("login result form lifeCycle==3, the result is:" + resultCode);
                    if (resultCode == 6 || resultCode == 21) {
                        ChannnelLogin(context);
                    } else {
                        if(callBack != null) callBack.finish("", "", 1, message);
                        BnSdkStateManager.getInstance().loginlock = false;
                    }
                }
            });
        } else {
            ChannnelLogin(context);
        }
    }

    /**
     * The context is cast to Activity for the advert hook, so login needs an Activity. The
     * callback answers the stored loginCallBack, meaning the most recent login caller rather than
     * necessarily this one.
     */
    private void ChannnelLogin(final Context context){
        AdvertSDK.getInstance().loginStart((Activity) context);
        showLog("channel login will start");
        channelSdk.login(context, new LoginCallBack() {
            @Override
            public void finish(final String uid, String token, int resultCode, String message) {

                showLog("channel login finish, the result is:" + resultCode +"   "+ message);

                // lifeCycle becomes 2 for any result. Results 6 and 21 lower it to 1 below, and
                // other failure codes leave it at 2.
                BnSdkStateManager.getInstance().lifeCycle = 2;
                BnSdkStateManager.getInstance().loginlock = false;

                // The game is answered before advert or logout bookkeeping runs, so its handler
                // sees lifeCycle 2 even for results 6 and 21.
                BnSdkStateManager.getInstance().loginCallBack.finish(uid, token, resultCode, message);
                if (resultCode == 0) {
                    BuglyUtils.login();
                    AdvertSDK.getInstance().loginFinish((Activity) context, resultCode);
                } else if (21 == resultCode || 6 == resultCode) {
                    showLog("channel login callback, logout");
                    BnSdkStateManager.getInstance().lifeCycle = 1;
                    BnSdkData.getInstance().loginOut();
                    AdvertSDK.getInstance().logout();
               }
            }
        });
    }
    // 1.1 获取用户状态
    public void getUserState(Activity mContext, ICallback callback) {
        // 没有登录成功
        if (BnSdkStateManager.getInstance().lifeCycle < 3) {
            // Below lifeCycle 3 (login not verified) the answer is code 0 with is_real_name "0"
            // and no name or id fields.
            JSONObject obj = new JSONObject();
            try {
                obj.put("msg", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff0c\u5f53\u524d\u672a\u767b\u5f55\u5b8c\u6210");
                obj.put("is_real_name", "0");
            } catch (Throwable t) {
                BnLog.catchLog(t);
            }
            callback.onFinished(0, obj);
            return;
        }
        // For any channel other than the one named in the check below, the answer comes from the
        // channel's own real-name entity with code 1. For that channel, RealNameManager is used
        // and name and id are included only when verified.
        try {
                // 非bingniao渠道直接返回渠道的实名状态
                if(!"bingniao".equals(ChannelSdkManager.channelName)) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("msg", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u6210\u529f");
                        obj.put("is_real_name", ChannelRealNameInfoEntity.getInstance().isRealName() ? "1" : "0");
                    } catch (Throwable t) {
                        BnLog.catchLog(t);
                    }
                    callback.onFinished(1, obj);
                    return;
                }

                // When not yet verified, account info is fetched and the callback is answered
                // later from onVerifyDone rather than before this method returns.
                boolean verified = RealNameManager.getInstance().isVerified();
                if (!verified) {
                    RealNameManager.getInstance().fetchAccountInfo(new RealNameManager.RealNameDoneCallback() {
                        @Override
                        public void onVerifyDone() {
                            // The verification flag is read again after the fetch, so the answer
                            // is code 1 in both branches and only is_real_name and the extra
                            // fields differ.
                            if (RealNameManager.getInstance().isVerified()) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("msg", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u6210\u529f");
                                    obj.put("is_real_name", "1");
                                    obj.put("real_name", RealNameManager.getInstance().getRealName());
                                    obj.put("real_id", RealNameManager.getInstance().getIdCard());
                                } catch (Throwable t) {
                                    BnLog.catchLog(t);
                                }
                                callback.onFinished(1, obj);

                            } else {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("msg", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u6210\u529f");
                                    obj.put("is_real_name", "0");
                                } catch (Throwable t) {
                                    BnLog.catchLog(t);
                                }
                                callback.onFinished(1, obj);
                            }
                        }
                    });
                } else {
                    // 如果已经进行实名认证
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("msg", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u6210\u529f");
                        obj.put("is_real_name", "1");
                        obj.put("real_name", RealNameManager.getInstance().getRealName());
                        obj.put("real_id", RealNameManager.getInstance().getIdCard());
                    } catch (Throwable t) {
                        BnLog.catchLog(t);
                    }
                    callback.onFinished(1, obj);
                }
            }catch (Throwable t) {
            // Any failure above is uploaded and answered with code 0 and is_real_name "0".
            BnLog.catchLog(t);
            BnBugCrashUtils.uploadEvent("\u5176\u5b83-\u83b7\u53d6\u7528\u6237\u72b6\u6001\u9519\u8bef", BnBugCrashUtils.getErrorStack(t));
            JSONObject obj = new JSONObject();
            try {
                obj.put("msg", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25");
                obj.put("is_real_name", "0");
            } catch (Throwable tt) {
                BnLog.catchLog(tt);
            }
            callback.onFinished(0, obj);
        }
    }

    //  2.登录二次验证
    @Override
    public void loginRsp(String rspData, HashMap<String, Object> gameExt, final LoginRspCallback callback) {

        //  没有进行初始化不允许二次验证
        if (BnSdkStateManager.getInstance().lifeCycle == 0) {
            // Without init, the verification callback gets code 8.
            showLog("loginRsp fail, no init");
            callback.finish(8, "\u672a\u8fdb\u884c\u521d\u59cb\u5316");
            return;
        }

        // Empty data does not answer this method's callback; the outcome reaches the game through
        // the stored login callback via logout, and logout answers 22 if lifeCycle is 1 or less.
        if (TextUtils.isEmpty(rspData)) {
            showLog("loginRsp fail, the rspData is null");
            BnBugCrashUtils.uploadEvent("\u767b\u5f55-\u4e8c\u6b21\u9a8c\u8bc1\u6570\u636e\u4e3a\u7a7a",
                    "\u7814\u53d1\u8c03\u7528\u4e8c\u6b21\u9a8c\u8bc1\uff0c\u68c0\u6d4b\u5230\u4f20\u5165\u7684\u6570\u636e\u4e3a\u7a7a");
            logout(BnSdkStateManager.getInstance().loginCallBack);
            return;
        }

        showLog("the login rsp data length: " + rspData.length());
        LoginVerificationEntity responseEntity;
        String verifyData;

        // Unwraps the payload in two layers. Example:
        // {"content":"{\"data\":{\"accessToken\":\"t\"}}"} first yields the content string, then
        // verifyData becomes {"accessToken":"t"}. Without "data", the whole (possibly unwrapped)
        // text is used.
        try {
            JSONObject jsonObject = new JSONObject(rspData);
            if(jsonObject.has("content")){
                rspData = jsonObject.optString("content");
            }
            JSONObject jsonObject1 = new JSONObject(rspData);
            if(jsonObject1.has("data")){
                verifyData = jsonObject1.optString("data");
            } else {
                verifyData = rspData;
            }

            // A missing object or empty accessToken triggers logout instead of continuing with the
            // channel.
            responseEntity = new Gson().fromJson(verifyData, LoginVerificationEntity.class);

            if (null == responseEntity || StringUtils.isEmpty(responseEntity.accessToken)) {
                showLog("loginRsp fail, the token is null");
                logout(BnSdkStateManager.getInstance().loginCallBack);
                return;
            }
            BnSdkData.getInstance().setLoginVerifiData(responseEntity);
            // Receives rspData after the content unwrap, not verifyData, so it can read "cData"
            // next to "data".
            setChannelData(rspData, responseEntity);
        } catch (Throwable t) {
            // Any parse or lookup error is logged, uploaded and sent to crash reporting, then
            // handled like a bad token, through logout.
            showLog("loginRsp analytic data error:" + t.getMessage());
            BnBugCrashUtils.uploadEvent("\u767b\u5f55-\u4e8c\u6b21\u9a8c\u8bc1\u9519\u8bef", BnBugCrashUtils.getErrorStack(t));
            BnLog.catchLog(t);
            BuglyUtils.crash(t);
            logout(BnSdkStateManager.getInstance().loginCallBack);

            return;
        }

        showLog("channel will loginRsp");
        // The channel verifies the unwrapped payload. Result 7 is the only one treated as success;
        // any other result logs out with the stored login callback and shows the channel's
        // message, and this callback is not called.
        channelSdk.loginRsp(verifyData, gameExt, new LoginRspCallback() {
            @Override
            public void finish(int resultCode, final String message) {
                showLog("channel loginRsp result: " + resultCode +"   "+ message);
                if (resultCode == 7) {
                    // The callback runs before lifeCycle becomes 3, so an onPay or getUserState
                    // call made synchronously inside it is still rejected as not logged in.
                    callback.finish(resultCode, message);
                    BnSdkStateManager.getInstance().lifeCycle = 3;
                    // The uid falls back to "" when no channel login entity or uid exists, and
                    // that empty value is passed on to adverts, kick checks and statistics.
                    String uid = "";
                    if (BnSdkData.getInstance().getChannelLoginEntity() != null) {
                        if (!TextUtils.isEmpty(BnSdkData.getInstance().getChannelLoginEntity().getUid())) {
                            uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
                        }
                    }
                    setAdvertUid(uid);
                    startKick(uid);
                    //进行订单检查
                    MediaOrderInfoModel.getInstance().startCheckOrder();
                    // 游戏开始
                     StatisticsSDK.getInstance().uploadTime(0,uid);
                } else {
                    if (BnSdkStateManager.getInstance().loginCallBack != null) {
                        logout(BnSdkStateManager.getInstance().loginCallBack);
                    }
                    ToastUtils.show(message);
                }
            }
        });
    }


    /**
     * Wraps the uid in an advert login entity; an empty uid is passed through unchanged.
     */
    private void setAdvertUid(String uid) {
        AdvertEntity advertEntity = new AdvertEntity();
        AdvertEntity.Login login = new AdvertEntity.Login();
        login.uid = uid;
        advertEntity.login = login;
        AdvertSDK.getInstance().setUid(advertEntity);
    }

    /**
     * The token is always written to the entity, which is either the existing one or a new one.
     * For channels other than the one named below, cData.content supplies the user id and name,
     * and the entity is stored only when both keys exist. A new entity without them is dropped.
     */
    private void setChannelData(String rspData, LoginVerificationEntity loginVerificationEntity) throws Throwable {
        ChannelLoginEntity channelLoginEntity = BnSdkData.getInstance().getChannelLoginEntity() == null ? new ChannelLoginEntity() :
                BnSdkData.getInstance().getChannelLoginEntity();
        channelLoginEntity.token = loginVerificationEntity.accessToken;

        if(!"bingniao".equals(ChannelSdkManager.channelName)) {
            try {
                JSONObject data = new JSONObject(rspData);
                if (data.has("cData")) {
                    // getJSONObject throws JSONException when cData or content is not an object;
                    // that is caught and logged here rather than failing loginRsp.
                    JSONObject content = data.getJSONObject("cData").getJSONObject("content");
                    if (content.has("user_id") && content.has("user_name")) {
                        channelLoginEntity.setBnUid(content.getString("user_id"));
                        channelLoginEntity.username = content.getString("user_name");
                        BnSdkData.getInstance().setChannelLoginEntity(channelLoginEntity);
                    }
                }
            } catch (JSONException e) {
                BnLog.catchLog(e);
            }
        }
    }

    /**
     * On a kick, the user is logged out through the stored login callback and shown a fixed
     * message.
     */
    private void startKick(String uid) {
        showLog("startKick form loginRsp");
        // 6.踢线
        StatisticsSDK.getInstance().startKick(uid, new StatisticsKicksHelper.KickListener() {
            @Override
            public void onKicked() {
                logout(BnSdkStateManager.getInstance().loginCallBack);
                ToastUtils.show("\u8d26\u53f7\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            }
        });
    }

    @Override
    public void showFloat() {
    }

    /**
     * At lifeCycle 1 or below the callback gets 22 and nothing else runs. Otherwise dialogs are
     * cleared and the login lock is released before the channel is asked to log out.
     */
    @Override
    public void logout(final LoginCallBack callBack) {
        showLog("logout");

        if (BnSdkStateManager.getInstance().lifeCycle <= 1) {
            if (callBack != null) {
                callBack.finish("", "", 22, "\u5f53\u524d\u672a\u767b\u5f55\uff0c\u65e0\u6cd5\u6ce8\u9500");
            }
            return;
        }
        BnDialogFragmentManager.getInstance().clear();
        BnSdkStateManager.getInstance().loginlock = false;

        //已经登录了就关闭踢线检查
        if (BnSdkStateManager.getInstance().lifeCycle == 3) {
            // The uid is read before the channel logout callback clears login data, so the
            // end-time upload still carries it.
            StatisticsSDK.getInstance().closeKick();

            String uid = "";
            if (BnSdkData.getInstance().getChannelLoginEntity() != null) {
                if (!TextUtils.isEmpty(BnSdkData.getInstance().getChannelLoginEntity().getUid())) {
                    uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
                }
            }

            // 游戏结束
            StatisticsSDK.getInstance().uploadTime(1,uid);

            StatisticsSDK.getInstance().closePeriod();

            //注销关闭进行订单检查
            MediaOrderInfoModel.getInstance().closeCheckOrder();
        }

        // Only results 21 and 6 move lifeCycle back to 1 and clear login and advert data; with any
        // other code the state stays. The callback always gets the channel's code with empty uid
        // and token.
        channelSdk.logout(new LoginCallBack() {
            @Override
            public void finish(String s, String s1, int resultCode, String message) {
                if (21 == resultCode || 6 == resultCode) {
                    BnSdkStateManager.getInstance().lifeCycle = 1;
                    BnSdkData.getInstance().loginOut();
                    AdvertSDK.getInstance().logout();

                }
                if (callBack != null) {
                    callBack.finish("","", resultCode, message);
                }
            }
        });

    }

    //  7.支付
    @Override
    public void onPay(final Context context, final HashMap<String, String> order, PayCallBack callBack) {
        // Context and callback are stored before the checks. Every rejection uses code 33, in this
        // order: not initialized, not verified (lifeCycle below 3), missing order keys, and an
        // unparsable amount.
        showLog("onPay the data:   "+ order.toString());
        BnSdkStateManager.getInstance().payContext = context;
        BnSdkStateManager.getInstance().payCallBack = callBack;

        if (BnSdkStateManager.getInstance().lifeCycle == 0) {
            showLog("pay fail, no init");
            callBack.finish(33, "\u672a\u8fdb\u884c\u521d\u59cb\u5316");
            return;
        }
        if (BnSdkStateManager.getInstance().lifeCycle < 3) {
            showLog("pay fail, no login");
            callBack.finish(33, "\u5f53\u524d\u672a\u767b\u5f55\uff0c\u65e0\u6cd5\u652f\u4ed8");
            return;
        }
        if (!judgePayData(order)) {
            showLog("pay fail, have null params");
            callBack.finish(33, "\u8ba2\u5355\u53c2\u6570\u7f3a\u5931\uff0c\u652f\u4ed8\u5931\u8d25");
            return;
        }
        // Rewrites amount in the caller's map itself, so the statistics upload, the channel and
        // the advert report all see the truncated value.
        if (!updataOrderData(order, callBack)) {
            callBack.finish(33, "\u8ba2\u5355\u91d1\u989d\u9519\u8bef\uff0c\u652f\u4ed8\u5931\u8d25");
            return;
        }
        showLog("onPay the final data:   "+ order.toString());
        StatisticsSDK.getInstance().uploadOrder(order);

        // The manifest flag defaults to true, and Boolean.parseBoolean returns true only for
        // "true" in any letter case. For example, "yes" gives false. Only a false flag on a
        // channel other than the one named below skips the server-driven pay check.
        boolean isShowFxRealName = true;
        try {
            String content = ManifestUtils.get("IS_SHOW_FX_REAL_NAME");
            if (!TextUtils.isEmpty(content)) {
                isShowFxRealName = Boolean.parseBoolean(content);
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }

        if (!isShowFxRealName) {
            if ("bingniao".equals(ChannelSdkManager.channelName)) {
                limitToPayFromRn(context, order, callBack);
            } else {
                buyFromChannel(context, order, callBack);
            }
        } else {
            limitToPayFromRn(context, order, callBack);
        }
    }

    /**
     * All fifteen keys must be present, even if mapped to null or empty values, and only
     * cp_order_id, amount and notify_url must also be non-empty. Because && stops at the first
     * failure, only the first missing key is logged.
     */
    private boolean judgePayData(HashMap<String, String> value) {
        boolean isOK = false;
        try {
            // 判断必要参数是否存在
            isOK =  judgePayDataFromKey(value, "cp_order_id") &&
                    judgePayDataFromKey(value, "role_id") &&
                    judgePayDataFromKey(value, "role_name") &&
                    judgePayDataFromKey(value, "role_level") &&
                    judgePayDataFromKey(value, "vip_level") &&
                    judgePayDataFromKey(value, "server_id") &&
                    judgePayDataFromKey(value, "server_name") &&
                    judgePayDataFromKey(value, "amount") &&
                    judgePayDataFromKey(value, "product_count") &&
                    judgePayDataFromKey(value, "product_name") &&
                    judgePayDataFromKey(value, "product_type") &&
                    judgePayDataFromKey(value, "product_id") &&
                    judgePayDataFromKey(value, "desc") &&
                    judgePayDataFromKey(value, "rate") &&
                    judgePayDataFromKey(value, "notify_url");
            // 判断必要参数是否为空
            isOK = isOK &&
                    !TextUtils.isEmpty(value.get("cp_order_id")) &&
                    !TextUtils.isEmpty(value.get("amount")) &&
                    !TextUtils.isEmpty(value.get("notify_url"));

        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        return isOK;
    }

    /**
     * containsKey is true for a key mapped to null, so presence here says nothing about the value.
     */
    private boolean judgePayDataFromKey(HashMap<String, String> value, String key) {
        if (!value.containsKey(key)) {
            showLog("pay, the order have not key " + key);
        }
        return value.containsKey(key);
    }

    /**
     * Parses amount as a double and writes back its int part, truncated toward zero: "6.0" becomes
     * "6" and "6.99" becomes "6". Unparsable text returns false, so onPay fails with code 33.
     */
    private boolean updataOrderData(HashMap<String, String> order, PayCallBack callBack) {
        try {
            Double amount = Double.parseDouble(order.get("amount"));
            order.put("amount", String.valueOf(amount.intValue()));
            return true;
        } catch (Throwable t) {
            BnLog.catchLog(t);
            return false;
        }
    }

    //  请求后台判断是否走防沉迷
    private void limitToPayFromRn(final Context context, final HashMap<String, String> order, final PayCallBack callBack) {
        // v3 absent, with empty open or open "0": legacy is_verify open "0" pays directly, any
        // other value checks with code 2. v3 open "1" with fork_limit_pay "1" checks with code 3.
        // Any other v3 combination, such as open "2", pays directly.
        int verifyCode;
        if (BnSdkData.getInstance().getInitData().is_verify_v3 == null
                || TextUtils.isEmpty(BnSdkData.getInstance().getInitData().is_verify_v3.open)
                || "0".equals(BnSdkData.getInstance().getInitData().is_verify_v3.open)) {
            if("0".equals(BnSdkData.getInstance().getInitData().is_verify.open)) {
                //  不限制，直接走支付
                buyFromChannel(context, order, callBack);
                return;
            } else {
                verifyCode = 2;
            }
        } else {
            //  v3
            if ("1".equals(BnSdkData.getInstance().getInitData().is_verify_v3.open)
                    && "1".equals(BnSdkData.getInstance().getInitData().is_verify_v3.fork_limit_pay)) {
                verifyCode = 3;
            } else {
                buyFromChannel(context, order, callBack);
                return;
            }
        }
        //  开启防沉迷
        limitToPay(context, order, verifyCode, callBack);
    }

    /**
     * The callback is set before checkPayment so the result always has a receiver. errorCode 1
     * continues to channel payment; any other code is returned to the game as 33 with the
     * manager's message.
     */
    private void limitToPay(final Context context, final HashMap<String, String> order, final int verifyCode, final PayCallBack callBack) {
        BnLog.d("BnPlatformSdk", "will verifname from Pay");
        PayVerifyManager payVerifyManager = new PayVerifyManager(context, order);
        payVerifyManager.setCallback(new PayVerifyManager.PayVerifyCallback() {
            @Override
            public void onResult(int errorCode, String message) {
                if (errorCode == 1) {
                    buyFromChannel(context, order, callBack);
                } else {
                    callBack.finish(33, message);
                }
            }
        });
        payVerifyManager.checkPayment(verifyCode);
    }

    /**
     * The context is cast to Activity for the advert hooks. In the callback, adverts are updated
     * first and the game then receives the channel's code and message unchanged.
     */
    private void buyFromChannel(final Context context, final HashMap<String, String> order, final PayCallBack callBack) {
        showLog("channel will pay");
        AdvertSDK.getInstance().buyStart((Activity) context);
        channelSdk.onPay(context, order, new PayCallBack() {
            @Override
            public void finish(int resultCode, String message) {
                setBuyResultToAdvert(order, resultCode);
                AdvertSDK.getInstance().buyFinish((Activity) context);
                callBack.finish(resultCode, message);
            }
        });
    }

    /**
     * Only result code 32 counts as a successful purchase for adverts. The amount is the already
     * truncated string from updataOrderData, and any failure here is only logged, so the game
     * callback still runs.
     */
    private void setBuyResultToAdvert(HashMap<String, String> order, int code) {
        showLog("upload advert pay data is: " + order.toString());
        boolean isSuccess = code == 32;
        try {
            Double amount = Double.valueOf(order.get("amount"));
            AdvertEntity advertEntity = new AdvertEntity();
            AdvertEntity.Buy buy = new AdvertEntity.Buy();
            buy.productName = order.get("product_name");
            buy.productID = order.get("product_id");
            buy.buyPlatform = "默认";
            buy.isSuccess = isSuccess;
            buy.amount = amount.intValue();
            buy.bn_order_id = BnSdkStateManager.getInstance().getBn_order_id();
            advertEntity.buy = buy;

            AdvertSDK.getInstance().buy(advertEntity);
        } catch (Throwable e) {
            showLog("pay result upload advert error：" + e.getMessage());
            BnLog.catchLog(e);
        }
    }

    //  8.创建角色
    @Override
    public void createRoleInfo(HashMap<String, Object> gameExt) {
        // Only an initialized SDK is required here. Unlike initRoleInfo and uploadRoleInfo there
        // is no uid check and no statistics role upload.
        if (BnSdkStateManager.getInstance().lifeCycle == 0) {
            showLog("initRoleInfo fail, no init");
            return;
        }
        BnSdkData.getInstance().setUserInfo(gameExt);
        AdvertSDK.getInstance().createRole(gameExt);
        channelSdk.createRoleInfo(gameExt);
    }

    @Override
    public void initRoleInfo(HashMap<String, Object> gameExt) {
        // Needs a non-empty channel uid, so in practice it must follow a successful channel login;
        // the role is reported as "GAME" and the anti-addiction period timer starts.
        if (BnSdkStateManager.getInstance().lifeCycle == 0) {
            showLog("initRoleInfo fail, no init");
            return;
        }
        String uid = "";

        if (BnSdkData.getInstance().getChannelLoginEntity() != null) {
            uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
        }

        if (StringUtils.isEmpty(uid)) {
            showLog("initRoleInfo fail, the uid is null");
            return;
        }
        BnSdkData.getInstance().setUserInfo(gameExt);
        uploadRole(gameExt, "GAME");
        StatisticsSDK.getInstance().startPeriod();
        channelSdk.initRoleInfo(gameExt);
    }

    @Override
    public void uploadRoleInfo(HashMap<String, Object> extra) {
        // Same uid rule as initRoleInfo; the role is reported as "ROLEUPDATE" and adverts receive
        // the update.
        if (BnSdkStateManager.getInstance().lifeCycle == 0) {
            showLog("uploadRoleInfo fail, no init");
            return;
        }
        String uid = "";
        if (BnSdkData.getInstance().getChannelLoginEntity() != null) {
            uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
        }
        if (StringUtils.isEmpty(uid)) {
            showLog("uploadRoleInfo fail, the uid is null");
            return;
        }
        BnSdkData.getInstance().setUserInfo(extra);
        uploadRole(extra, "ROLEUPDATE");
        AdvertSDK.getInstance().updateRole(extra);
        channelSdk.uploadRoleInfo(extra);
    }

    /**
     * The uid is checked again because this method builds its own lookup. Red-pack upload runs
     * only when the envelope model reports red packs enabled.
     */
    private void uploadRole(HashMap<String, Object> extra, String eventName) {
        String uid = "";
        if (BnSdkData.getInstance().getChannelLoginEntity() != null) {
            uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
        }
        if (StringUtils.isEmpty(uid)) {
            showLog("uploadRole fail, the uid is null");
            return;
        }
        // Adds "uid" to the caller's map itself, so the same map later passed to the channel
        // carries it.
        extra.put("uid", uid);
        StatisticsSDK.getInstance().initRoleInfo(extra, eventName);
        if (EnvelopeModel.getInstance().isRedpackEnabled()) {
            EnvelopeManager.getInstance().uploadRoleInfo(BnSdkStateManager.getInstance().initContext, extra);
        }
    }

    //  9.结束游戏
    @Override
    public void exitGame(final Context context, final ExitGameCallBack callBack) {
        // Stored so onExitGame can reach the Activity for the advert exit hook.
        BnSdkStateManager.getInstance().exitContex = context;

        // Once the channel finishes, over(1) runs before the game's callback;
        // FinishApplicationManager received this object as its listener in initTemplate.
        channelSdk.exitGame(context, new ExitGameCallBack() {
            @Override
            public void finish() {
                FinishApplicationManager.getInstance().over(1);
                callBack.finish();
            }
        });
    }

    @Override
    public void onExitGame(int resultCode) {
        // lifeCycle is reset before cleanup, so the SDK reads as uninitialized even if a cleanup
        // step throws.
        BnSdkStateManager.getInstance().lifeCycle = 0;
        // All cleanup shares one try block, so an exception at any step, including reading userId
        // from the stored verification data, skips every step after it.
        try {
            // 退出游戏
            if (BnSdkStateManager.getInstance().exitContex instanceof Activity) {
                AdvertSDK.getInstance().exitGame((Activity) BnSdkStateManager.getInstance().exitContex);
            }

            VerifyNameManagerAdapter.getInstance().stopVerifyTime();

            //  结束游戏时需要上传统计数据
            String uid = BnSdkData.getInstance().getLoginVerifiData().userId;

            StatisticsSDK.getInstance().endTime(uid);

            StatisticsSDK.getInstance().closeKick();
            // 关闭防沉迷计时
            StatisticsSDK.getInstance().closePeriod();
            //  清空弹窗
            BnDialogFragmentManager.getInstance().clear();

            closeFloat();
        } catch (Throwable t) {
            showLog("exit game clean data error: " + t.getMessage());
            BnLog.catchLog(t);
        }
    }

    /**
     * Forwarded with no lifecycle check; onExitGame also calls it.
     */
    @Override
    public void closeFloat() {
        channelSdk.closeFloat();
    }

    /**
     * Forwarded straight to the channel with no lifecycle or flag checks, unlike showRealName.
     */
    @Override
    public void verifyName(Activity context, VerifyNameCallBack callBack) {
        channelSdk.verifyName(context, callBack);
    }

    @Override
    public void showRealName(Activity activity, ShowRealNameCallBack callBack) {
        // Real-name display needs a verified login, and lifeCycle below 3 is answered with code 0.
        if (BnSdkStateManager.getInstance().lifeCycle < 3) {
            callBack.result(0, "\u5b9e\u540d\u8ba4\u8bc1\u5931\u8d25\uff0c\u5f53\u524d\u672a\u767b\u5f55\u5b8c\u6210");
            return;
        }
        boolean isShowRealName = true;
        try {
            String content = ManifestUtils.get("IS_SHOW_FX_REAL_NAME");
            if (!TextUtils.isEmpty(content)) {
                isShowRealName = Boolean.parseBoolean(content);
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }

        // The channel's own dialog is used only when the manifest flag is false and the channel is
        // not the one named here; every other case uses VerifyNameNewHelper.
        if (!isShowRealName && !"bingniao".equals(ChannelSdkManager.channelName)) {
            channelSdk.showRealName(activity, callBack);
        } else {
            VerifyNameNewHelper.getInstance().verifyRealName(activity, callBack);
        }
    }

    /**
     * Queues the listener in RealNameManager; the activity argument is not used.
     */
    public void setOnRnListener(Activity activity, OnCpRealNameListener listener) {
        RealNameManager.getInstance().queueCpListener(listener);
    }

    /**
     * A null map is ignored. Missing keys leave "", and an update happens only when both name and
     * id are non-empty. When the flag is false, this applies only to the channel named below; when
     * true, it applies to any channel.
     */
    public void updateUserInfo(Activity activity, HashMap<String, Object> data) {
        if (data != null) {
            String realName = "";
            String realID = "";
            if (data.containsKey("real_name")) {
                realName = (String) data.get("real_name");
            }
            if (data.containsKey("real_id")) {
                realID = (String) data.get("real_id");
            }
            boolean isShowFxRealName = true;
            try {
                String content = ManifestUtils.get("IS_SHOW_FX_REAL_NAME");
                if (!TextUtils.isEmpty(content)) {
                    isShowFxRealName = Boolean.parseBoolean(content);
                }
            } catch (Throwable t) {
                BnLog.catchLog(t);
            }

            if (!isShowFxRealName) {
                if ("bingniao".equals(ChannelSdkManager.channelName)) {
                    if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(realID)) {
                        //更新实名信息
                        RealNameManager.getInstance().updateRealNameData(realName, realID);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(realID)) {
                    //更新实名信息
                    RealNameManager.getInstance().updateRealNameData(realName, realID);
                }
            }
        }
    }



    /**
     * The lifecycle callbacks record the stage name and forward to the channel; onRestart forwards
     * without recording.
     */
    @Override
    public void onCreate(Activity activity) {
        BnSdkStateManager.getInstance().sdkLifeCycle = "onCreate";
        channelSdk.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        BnSdkStateManager.getInstance().sdkLifeCycle = "onStart";
        channelSdk.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        channelSdk.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        BnSdkStateManager.getInstance().sdkLifeCycle = "onResume";
        channelSdk.onResume(activity);
        AdvertSDK.getInstance().onResume(activity);
        // Runs only after onStop marked the app as backgrounded and either foreground check now
        // reports true, so ordinary resumes skip it.
        if (BnSdkStateManager.getInstance().isBackground
                && (SdkUtils.isAppOnForeground(activity) || SdkUtils.isAppOnForeground2(activity))) {
            showLog("inter page from Back-stage");
            BnSdkStateManager.getInstance().isBackground = false;
            String uid = "";
            // Falls back to an empty uid when no channel login data exists, and timing restarts
            // either way.
            if (BnSdkData.getInstance().getChannelLoginEntity() != null && !StringUtils.isEmpty(BnSdkData.getInstance().getChannelLoginEntity().getUid())) {
                uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
            }
            //  开启游戏统计计时
            StatisticsSDK.getInstance().startTime(uid);
            // At lifeCycle 3 a non-zero kickState resumes the existing kick check, while zero
            // starts a new one, but only with a known uid.
            if (BnSdkStateManager.getInstance().lifeCycle == 3) {
                if (BnSdkStateManager.getInstance().kickState != 0) {
                    StatisticsSDK.getInstance().replaceKick();
                } else if (!StringUtils.isEmpty(uid)) {
                    startKick(uid);
                }
            }
            // The anti-addiction period and verification timers resume to match the pauses in
            // onStop.
            StatisticsSDK.getInstance().reStartPeriod();
            VerifyNameManagerAdapter.getInstance().resumeTime();
        }
    }

    @Override
    public void onPause(Activity activity) {
        BnSdkStateManager.getInstance().sdkLifeCycle = "onPause";
        channelSdk.onPause(activity);
        AdvertSDK.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        BnSdkStateManager.getInstance().sdkLifeCycle = "onStop";
        channelSdk.onStop(activity);
        // Treated as backgrounded when either foreground check reports false.
        if (!SdkUtils.isAppOnForeground(activity) || !SdkUtils.isAppOnForeground2(activity)) {
            showLog("into Back-stage");
            BnSdkStateManager.getInstance().isBackground = true;
            //  关闭游戏统计计时
            String uid = "";
            if (BnSdkData.getInstance().getChannelLoginEntity() != null && !StringUtils.isEmpty(BnSdkData.getInstance().getChannelLoginEntity().getUid())) {
                uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
            }
            // Uploads the end time with the current uid or "", then pauses kick checks, period
            // timing, advert and verification timers until onResume.
            StatisticsSDK.getInstance().endTime(uid);

            StatisticsSDK.getInstance().stopKick();
            // 关闭防沉迷计时
            StatisticsSDK.getInstance().stopPeriod();

            AdvertSDK.getInstance().enterHome(activity);
            VerifyNameManagerAdapter.getInstance().pauseTime();
        }
    }

    /**
     * Records the stage and forwards to the channel; no SDK state is cleared here.
     */
    @Override
    public void onDestroy(Activity activity) {
        BnSdkStateManager.getInstance().sdkLifeCycle = "onDestroy";
        channelSdk.onDestroy(activity);
    }


    /**
     * Forwarded unchanged to the channel.
     */
    @Override
    public void onNewIntent(Activity context, Intent intent) {
        channelSdk.onNewIntent(context, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
        // The only forwarder that guards against a null channel.
        if (channelSdk != null) {
            channelSdk.onWindowFocusChanged(context, hasFocus);
        }
    }

    /**
     * The request and result codes are passed to the channel unchanged.
     */
    @Override
    public void onActivityResult(Activity activity, int i, int i1, Intent intent) {
        channelSdk.onActivityResult(activity, i, i1, intent);
    }


    // AppConfig 接口实现
    @Override
    public String getGameID() {
        // The AppConfig getters read SdkManager's stored info each time, so getOrientation returns
        // any orientation set by init or by the server.
        return SdkManager.getInstance().getSdkInfo().gameId;
    }


    @Override
    public String getChannelID() {
        return SdkManager.getInstance().getSdkInfo().channelId;
    }


    @Override
    public String getAppID() {
        return SdkManager.getInstance().getSdkInfo().appId;
    }

    @Override
    public int getOrientation() {
        return SdkManager.getInstance().getSdkInfo().orientation;
    }

    @Override
    public void onRequestRunPermission(final Activity context, final List<String> permissionList, final ChannelCallback callback) {
        // The game callback goes to the channel when the code is 66 and is also called directly
        // here with the permission manager's code and data.
        PermissionManager.getInstance().onRequestRunPermission(context, permissionList, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // A 66 result also runs sdkStart, which sends the entry event when manifest data
                // is valid and none has been uploaded yet.
                if (66 == code) {
                    IBnSdk.getInstance().sdkStart();

                    //聚合SDK权限处理
                    channelSdk.onRequestRunPermission(context, permissionList, callback);
                }
                callback.onFinished(code, data);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults){
        // The result reaches the permission manager, adverts and the channel, in that order.
        PermissionManager.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        // ad权限回调
        AdvertSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        channelSdk.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }
    /**
     * Returns the app info map gathered by BnPackgeManager for the given activity.
     */
    public HashMap<String, String> getAppInfos(Activity mContext) {
        return BnPackgeManager.getAllAppInfo(mContext) ;
    }


}
