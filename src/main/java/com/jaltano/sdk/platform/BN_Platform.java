/*
 * Exposes one process-wide entry point that forwards each SDK call (init, login, payment,
 * lifecycle, role reporting and permissions) to one of two backends, YH_Platform or BnChannelSDK.
 * Every method asks SdkManager two questions in the same order. When isFx is true, or when
 * isChannelBn is true, YH_Platform gets the call; BnChannelSDK gets it only when both are false.
 * The flags are read again on each call, so nothing here remembers which backend ran init. Every
 * forwarded call is wrapped so that any Throwable goes to BnLog.catchLog and is swallowed, and the
 * getters then return a fixed default.
 */
package com.jaltano.sdk.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.jaltano.sdk.BnChannelSDK;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.SdkManager;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.InitConfig;

//FIXME 此处接口用来对接BnChannelSDK
@SuppressLint("InlinedApi")
public class BN_Platform implements IAppStatus, IAppStatus.Permission, IAppStatus.Update {

    //SDK对应横竖屏常量
    public static final int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /**
     * These alias the sensor-based ActivityInfo orientation constants so callers can pass them as
     * screenOrientation to init without importing ActivityInfo. LANDSCAPE is also the value
     * getOrientation falls back to.
     */
    public static final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking. The class has no instance fields, so all routing state lives in SdkManager.
     */
    private static final BN_Platform instance = new BN_Platform();

    public static BN_Platform getInstance() {
        return instance;
    }

    /**
     * Routes the orientation-based init. Worked case: isFx false and isChannelBn false sends it to
     * BnChannelSDK; isFx false with isChannelBn true, or isFx true with either isChannelBn value,
     * sends it to YH_Platform. The callback goes straight to the chosen backend and is not invoked
     * here, so if the backend throws before calling it, the caller learns nothing beyond the log
     * entry.
     */
    @Override
    public void init(final Activity context, final int screenOrientation, final boolean debug, final String channelID, final ICallback cb) {
        try {
            // isFx is tested first, so it overrides isChannelBn. The second test is negated, which
            // is why BnChannelSDK sits in the middle branch rather than the last.
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().init(context, screenOrientation, debug, channelID, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().init(context, screenOrientation, debug, channelID, cb);
            } else {
                YH_Platform.getInstance().init(context, screenOrientation, debug, channelID, cb);
            }
        } catch (Throwable e) {
            // Catching Throwable rather than Exception also absorbs Errors such as
            // NoClassDefFoundError, so a missing or failing backend is logged instead of crashing
            // the host Activity. The same pattern repeats in every method below.
            BnLog.catchLog(e);
        }
    }

    /**
     * Same routing as the other init, for callers that bundle their settings in an InitConfig. The
     * config object is passed through untouched.
     */
    @Override
    public void init(final Activity context, final InitConfig initConfig, final ICallback cb) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().init(context, initConfig, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().init(context, initConfig, cb);
            } else {
                YH_Platform.getInstance().init(context, initConfig, cb);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * The login result arrives only through cb from the chosen backend. This method returns
     * nothing and reports failures only to BnLog.
     */
    @Override
    public void login(final Activity context, final ICallback cb) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().login(context, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().login(context, cb);
            } else {
                YH_Platform.getInstance().login(context, cb);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    @Override
    public void onLoginRsp(final String appID, final ICallback cb) {
        try {
            // Delegates with a null loginConfig, so the three-argument overload and whichever
            // backend it picks must accept a missing config map. This outer catch only matters for
            // what escapes that overload, which already catches everything itself.
            onLoginRsp(appID, null, cb);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Forwards the login response step together with an optional map of extra login settings.
     * appID and the map are passed on unchanged.
     */
    @Override
    public void onLoginRsp(final String appID, final HashMap<String, Object> loginConfig, final ICallback cb) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onLoginRsp(appID, loginConfig, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onLoginRsp(appID, loginConfig, cb);
            } else {
                YH_Platform.getInstance().onLoginRsp(appID, loginConfig, cb);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Routed exactly like login, so as long as the flags stay the same between the two calls, the
     * backend that logged the user in is also the one that logs them out.
     */
    @Override
    public void logout(Activity context, ICallback cb) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().logout(context, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().logout(context, cb);
            } else {
                YH_Platform.getInstance().logout(context, cb);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * payInfo reaches the backend as the same map reference. The keys it must hold are defined by
     * the backend, not here.
     */
    @Override
    public void buy(Activity context, HashMap<String, Object> payInfo, ICallback cb) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().buy(context, payInfo, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().buy(context, payInfo, cb);
            } else {
                YH_Platform.getInstance().buy(context, payInfo, cb);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * There is no callback, so a failure here is visible only in the log.
     */
    @Override
    public void showGameSpirit(Activity context) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().showGameSpirit(context);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().showGameSpirit(context);
            } else {
                YH_Platform.getInstance().showGameSpirit(context);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * The exit flow is routed like the others; whether cb fires, and with what, is up to the
     * backend.
     */
    @Override
    public void exit(final Activity context, final ICallback cb) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().exit(context, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().exit(context, cb);
            } else {
                YH_Platform.getInstance().exit(context, cb);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * The getters write the same routing with the second test un-negated and the branches swapped.
     * YH_Platform still answers when isFx or isChannelBn is true, and BnChannelSDK answers only
     * when both are false.
     */
    public String getGameID() {
        // Starts as an empty string so a throwing backend yields "" rather than null. A backend
        // that itself returns null still passes null through.
        String gameID = "";
        try {
            if (SdkManager.getInstance().isFx()) {
                gameID = YH_Platform.getInstance().getGameID();
            } else if (SdkManager.getInstance().isChannelBn()) {
                gameID = YH_Platform.getInstance().getGameID();
            } else {
                gameID = BnChannelSDK.getInstance().getGameID();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return gameID;
    }

    /**
     * Same branch order and empty-string fallback as getGameID.
     */
    public String getChannelID() {
        String ch = "";
        try {
            if (SdkManager.getInstance().isFx()) {
                ch = YH_Platform.getInstance().getChannelID();
            } else if (SdkManager.getInstance().isChannelBn()) {
                ch = YH_Platform.getInstance().getChannelID();
            } else {
                ch = BnChannelSDK.getInstance().getChannelID();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return ch;
    }

    /**
     * Same pattern again. Because the catch leaves the initial value in place, an empty result may
     * mean the backend threw.
     */
    public String getAppID() {
        String appID = "";
        try {
            if (SdkManager.getInstance().isFx()) {
                appID = YH_Platform.getInstance().getAppID();
            } else if (SdkManager.getInstance().isChannelBn()) {
                appID = YH_Platform.getInstance().getAppID();
            } else {
                appID = BnChannelSDK.getInstance().getAppID();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return appID;
    }

    /**
     * Only BnChannelSDK is asked. Both YH_Platform cases produce a fixed sensor-landscape value,
     * which equals LANDSCAPE above.
     */
    public int getOrientation() {
        // This is also the result if BnChannelSDK throws, so a failed lookup reports landscape
        // rather than portrait.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        try {
            if (SdkManager.getInstance().isFx()) {
                // 默认横竖屏
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else if (SdkManager.getInstance().isChannelBn()) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                orientation = BnChannelSDK.getInstance().getOrientation();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return orientation;
    }

    /**
     * User info comes back asynchronously through cb, in the chosen backend's format.
     */
    @Override
    public void getUserInfo(final Activity context, final ICallback cb) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().getUserInfo(context, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().getUserInfo(context, cb);
            } else {
                YH_Platform.getInstance().getUserInfo(context, cb);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Pushes userInfo to the backend. There is no callback, so there is no result to wait for.
     */
    @Override
    public void updateUserInfo(final Activity context, final HashMap<String, Object> userInfo) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().updateUserInfo(context, userInfo);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().updateUserInfo(context, userInfo);
            } else {
                YH_Platform.getInstance().updateUserInfo(context, userInfo);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 实名验证
     *
     * @param activity
     * @param cb
     */
    @Override
    public void showRealName(Activity activity, ICallback cb) {
        // The verification outcome reaches the caller only through cb, from whichever backend the
        // flags select at this moment.
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().showRealName(activity, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().showRealName(activity, cb);
            } else {
                YH_Platform.getInstance().showRealName(activity, cb);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 特定sdk独有方法
     *
     * @param activity
     * @param cb
     */
    @Override
    public void setOnRnListener(Activity activity, ICallback cb) {
        // The listener is registered only on the backend chosen at this moment. If the SdkManager
        // flags differed when init ran, events would come from a different backend than this
        // listener is attached to.
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().setOnRnListener(activity, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().setOnRnListener(activity, cb);
            } else {
                YH_Platform.getInstance().setOnRnListener(activity, cb);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 生命周期
     */
    @Override
    public void onCreate(final Activity context) {
        // Each lifecycle hook from here to onActivityResult mirrors the Activity callback of the
        // same name. It forwards the Activity, plus any Intent, flag or result codes, unchanged to
        // a single backend.
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onCreate(context);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onCreate(context);
            } else {
                YH_Platform.getInstance().onCreate(context);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    @Override
    public void onStart(final Activity context) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onStart(context);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onStart(context);
            } else {
                YH_Platform.getInstance().onStart(context);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    @Override
    public void onRestart(final Activity context) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onRestart(context);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onRestart(context);
            } else {
                YH_Platform.getInstance().onRestart(context);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    @Override
    public void onPause(final Activity context) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onPause(context);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onPause(context);
            } else {
                YH_Platform.getInstance().onPause(context);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    @Override
    public void onResume(final Activity context) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onResume(context);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onResume(context);
            } else {
                YH_Platform.getInstance().onResume(context);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    @Override
    public void onStop(final Activity context) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onStop(context);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onStop(context);
            } else {
                YH_Platform.getInstance().onStop(context);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * The class keeps no reference to the Activity, so there is nothing local to release on
     * destroy.
     */
    @Override
    public void onDestroy(final Activity context) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onDestroy(context);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onDestroy(context);
            } else {
                YH_Platform.getInstance().onDestroy(context);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * The Intent is forwarded as received; nothing here calls setIntent on the Activity.
     */
    @Override
    public void onNewIntent(final Activity context, final Intent intent) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onNewIntent(context, intent);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onNewIntent(context, intent);
            } else {
                YH_Platform.getInstance().onNewIntent(context, intent);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * hasFocus passes straight through, with no filtering of repeated values.
     */
    @Override
    public void onWindowFocusChanged(final Activity context, final boolean hasFocus) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onWindowFocusChanged(context, hasFocus);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onWindowFocusChanged(context, hasFocus);
            } else {
                YH_Platform.getInstance().onWindowFocusChanged(context, hasFocus);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Only one backend is called, so results for requests started by the other backend never reach
     * it. requestCode and resultCode are not filtered here.
     */
    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onActivityResult(context, requestCode, resultCode, intent);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onActivityResult(context, requestCode, resultCode, intent);
            } else {
                YH_Platform.getInstance().onActivityResult(context, requestCode, resultCode, intent);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 游戏数据同步接口
     */
    @Override
    public void onUploadCreateRole(Activity context, final HashMap<String, Object> roleInfo) {
        // The role creation, role login and role update reports share this routing. The roleInfo
        // maps go to the backend by reference, and their keys are the backend's contract.
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onUploadCreateRole(context, roleInfo);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onUploadCreateRole(context, roleInfo);
            } else {
                YH_Platform.getInstance().onUploadCreateRole(context, roleInfo);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Nothing here validates roleInfo; a null or empty map reaches the backend as it is.
     */
    @Override
    public void onLoginRoleInfo(Activity context, final HashMap<String, Object> roleInfo) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onLoginRoleInfo(context, roleInfo);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onLoginRoleInfo(context, roleInfo);
            } else {
                YH_Platform.getInstance().onLoginRoleInfo(context, roleInfo);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Same forwarding as the two role reports above; the map is not copied or merged with earlier
     * reports.
     */
    @Override
    public void onUpdateRoleInfo(Activity context, final HashMap<String, Object> roleInfo) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onUpdateRoleInfo(context, roleInfo);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onUpdateRoleInfo(context, roleInfo);
            } else {
                YH_Platform.getInstance().onUpdateRoleInfo(context, roleInfo);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 任务接口
     */
    @Override
    public void onReportTaskEvent(Activity context, String taskName, final HashMap<String, Object> taskInfo) {
        // taskName is passed separately from taskInfo. Neither is checked here, so null or empty
        // values reach the backend unchanged.
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onReportTaskEvent(context, taskName, taskInfo);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onReportTaskEvent(context, taskName, taskInfo);
            } else {
                YH_Platform.getInstance().onReportTaskEvent(context, taskName, taskInfo);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 购买物品
     */
    @Override
    public void onBuyItem(Activity context, final HashMap<String, Object> roleInfo, final HashMap<String, Object> itemInfo) {
        // The role map and the item map are forwarded together, in that argument order.
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onBuyItem(context, roleInfo, itemInfo);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onBuyItem(context, roleInfo, itemInfo);
            } else {
                YH_Platform.getInstance().onBuyItem(context, roleInfo, itemInfo);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 通用权限接口
     */
    @Override
    public void onRequestRunPermission(Activity context, List<String> permissions, ICallback cb) {
        // Asks the chosen backend to request the listed runtime permissions, and the outcome
        // reaches cb from that backend. The system's result must still be fed in through
        // onRequestPermissionsResult below.
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onRequestRunPermission(context, permissions, cb);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onRequestRunPermission(context, permissions, cb);
            } else {
                YH_Platform.getInstance().onRequestRunPermission(context, permissions, cb);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * The Activity's permission result is handed on here. permissions and grantResults are
     * parallel arrays and are passed on unchanged.
     */
    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (SdkManager.getInstance().isFx()) {
                YH_Platform.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
            } else if (!SdkManager.getInstance().isChannelBn()) {
                BnChannelSDK.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
            } else {
                YH_Platform.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    //获取第三方平台参数
    public HashMap<String, String> getAppInfos(Activity context) {
        // Starts as an empty map, which is what the caller gets back if BnChannelSDK throws.
        HashMap<String, String> infoMap = new HashMap<String, String>();
        try {
            if (SdkManager.getInstance().isFx()) {
                // No parameters are read on the YH_Platform routes. A fresh empty map is returned,
                // so callers can iterate it without a null check.
                infoMap = new HashMap<>();
            } else if (!SdkManager.getInstance().isChannelBn()) {
                // Only BnChannelSDK supplies third-party parameters, and its map reference is
                // returned as it is.
                infoMap = BnChannelSDK.getInstance().getAppInfos(context);
            } else {
                infoMap = new HashMap<>();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return infoMap;
    }
}
