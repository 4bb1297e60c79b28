/*
 * Runs the SDK's floating button after login: showFromLogin posts to the main thread to show the
 * small view, register a flip-to-toggle accelerometer listener, and start red-dot updates. Touch
 * callbacks from the small view arrive through FloatEventListener; dragging shows a bottom drop
 * zone, and releasing over it opens a confirm dialog whose answer comes back through result. A
 * short tap fetches the user's info and opens the details dialog, and that dialog's logout and
 * phone changes return through ActionListener. All popups and dialogs attach to
 * BnSdkStateManager's loginContext, and remove tears down the sensor, the red-dot manager and the
 * view.
 */
package com.jaltano.bn.bnfloat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jaltano.bn.bnfloat.envelope.EnvelopeModel;
import com.jaltano.bn.bnfloat.ui.FloatDetailsDialogFragment;
import com.jaltano.bn.bnfloat.ui.FloatHideDialogFragment;
import com.jaltano.bn.bnfloat.widget.FloatSmallView;
import com.jaltano.bn.bnfloat.widget.FloatTabView;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.utils.BindingPhoneHintHelper;
import com.jaltano.sdk.IBnSdk;
import com.jaltano.sdk.callback.LoginCallBack;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.MainModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ToastUtils;

public class FloatWindowManager implements FloatEventListener, FloatHideDialogFragment.FloatHideResult {

    /**
     * Written by floatDown and floatUp; floatUp compares the two points and the elapsed time to
     * tell a tap from a drag.
     */
    private float downX, downY, upX, upY;
    private long downTime;
    private FloatSmallView floatWindowSmallView;
    private FloatTabView floatHideView;
    private PopupWindow floatHidePopWin;
    /**
     * Stays true while the small view overlaps the drop zone, so isHideZone vibrates once on
     * entering the zone rather than on every move event.
     */
    private boolean isVibrate = false;
    private Vibrator vibrator;
    /**
     * Lazily created by getInstance and then shared, so every field below keeps its state across
     * show, hide and remove calls.
     */
    private static FloatWindowManager floatWindowManager;

    private FloatWindowManager() {
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each building an instance.
     */
    public static FloatWindowManager getInstance() {
        if (floatWindowManager == null) {
            synchronized (FloatWindowManager.class) {
                if (floatWindowManager == null) {
                    floatWindowManager = new FloatWindowManager();
                }
            }
        }
        return floatWindowManager;
    }

    private void showLog(String msg) {
        BnLog.d("FloatWindowManager", msg);
    }

    /**
     * 显示浮点活动
     */
    public void showFromLogin() {
        // Nothing is shown unless init data exists and its is_float_show value differs from "0"; a
        // null value counts as shown, because "0".equals(null) is false.
        if (null != BnSdkData.getInstance().getInitData() && !"0".equals(BnSdkData.getInstance().getInitData().is_float_show)) {
            final Context context = BnSdkStateManager.getInstance().loginContext;
            if (context != null) {
                // View creation and sensor setup run on the main looper, and any Throwable from
                // them is logged rather than passed to the caller.
                new Handler(Looper.getMainLooper()).post( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showLog("show float");
                            show(context);
                            showReddit();
                        } catch (Throwable e) {
                            BnLog.catchLog(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing until showReddit has created the red-dot manager, or after remove has cleared
     * it.
     */
    public void enterGame() {
        if (null != bnFloatMsgHelper) {
            bnFloatMsgHelper.requestAfterEnterGame();
        }
    }

    // 显示悬浮窗
    private void show(Context context) {
        showLog("show float");
        // init runs on every show and re-registers the sensor listener; the small view is built
        // once, and later calls only rebind the listener and unhide it.
        init(context);
        try {
            if (floatWindowSmallView == null) {
                floatWindowSmallView = new FloatSmallView(context);
                floatWindowSmallView.setEventListener(this);
                floatWindowSmallView.addToWindow();

            } else {
                floatWindowSmallView.setEventListener(this);
                floatWindowSmallView.showView();
            }
            // Only reached when the view work did not throw, so getIsAdd reports true only after a
            // show that completed.
            isAdd = true;
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

    }

    // 显示小红点
    private RedDotManager bnFloatMsgHelper;
    private void showReddit() {
        // Red dots run only when open_redot is exactly "1"; the manager's update listener pushes
        // changes to the small view through reddotShow, and onCountdownRequest starts it.
        if (null != BnSdkData.getInstance().getInitData() && "1".equals(BnSdkData.getInstance().getInitData().open_redot)) {
            try {
                this.bnFloatMsgHelper = new RedDotManager();

                bnFloatMsgHelper.setListener(new RedDotManager.RedDotUpdateListener() {
                    @Override
                    public void onRedDotUpdated() {
                        showLog("update reddot state");
                        reddotShow();
                    }
                });

                bnFloatMsgHelper.onCountdownRequest();
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        } else {
            showLog("close reddot function from init");
        }
    }

    /**
     * Handed to the details dialog so that logout and phone changes made there come back through
     * logoutFromDetail and updatePhoneFromDetail.
     */
    private ActionListener onActionListener = new ActionListener() {
        @Override
        public void onLogout(String logoutDesc) {
            logoutFromDetail(logoutDesc);
        }

        @Override
        public void onPhoneUpdate(AccountInfoEntity entity) {
            updatePhoneFromDetail(entity);
        }
    };

    private void logoutFromDetail(final String desc) {
        showLog("logout from floatDetails");
        // When loginType is 6 the toast shows the description passed from the details dialog,
        // otherwise the result text; either way the outcome is forwarded to the game's
        // loginCallBack.
        IBnSdk.getInstance().logout(new LoginCallBack() {
            @Override
            public void finish(String userName, String loginData, int loginType, String result) {
                if (loginType == 6) {
                    ToastUtils.show(desc);
                } else {
                    ToastUtils.show(result);
                }

                BnSdkStateManager.getInstance().loginCallBack.finish(userName, loginData, loginType, result);
            }
        });
    }

    private void updatePhoneFromDetail(AccountInfoEntity accountInfoEntity) {
        showLog("update phone from floatDetails");
        if (accountInfoEntity != null) {
            // tel_num is handed to LoginSDK even when empty, but the username's binding-hint
            // record is cleared only when the number is non-empty and a username is stored.
            LoginSDK.getInstance().updatePhone(accountInfoEntity.tel_num);
            // 已绑定手机号时清除该账号的绑定提示记录
            if (!TextUtils.isEmpty(accountInfoEntity.tel_num) && null != LoginSDK.getInstance().getLoginData() && !TextUtils.isEmpty(LoginSDK.getInstance().getLoginData().username)) {
                BindingPhoneHintHelper.clear(LoginSDK.getInstance().getLoginData().username);
            }
        }
    }

    /**
     * Set by a completed show and cleared by remove; hide leaves it true.
     */
    private boolean isAdd = false;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    // 注册初始化传感器
    boolean isDown = false;

    /**
     * Both fields are nulled afterwards, so a second call or a later remove does nothing.
     */
    private void unregisterSensor() {
        if (null != sensorManager && null != sensorListener) {
            sensorManager.unregisterListener(sensorListener);
        }
        sensorManager = null;
        sensorListener = null;
    }
    private void init(Context context) {
        try {
            unregisterSensor();
            // 如果使用红包功能，默认不初始化浮点传感器摇动显示功能
            if (EnvelopeModel.getInstance().isRedpackEnabled()) {
                return;
            }
            // 1. 初始化震动
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // 2. 初始化 sensorManager 及其传感器
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (null != sensorManager) {
                Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                // A new listener is registered on every call; the previous one is unregistered
                // first, and remove unregisters the current one.
                sensorListener = new SensorEventListener() {

                    @Override
                    public void onSensorChanged(SensorEvent sensorEvent) {
                        // values[2] is acceleration along the axis out of the screen in m/s²,
                        // about +9.8 when face up and -9.8 when face down. Lying face down gives
                        // about -9.8 < -7.0 and sets isDown; turning face up again within 1.5 s
                        // gives about +9.8 > 7.0, which clears isDown and toggles the float once.
                        float z = sensorEvent.values[2];
                        if (z < -7.0 && !isDown) {
                            isDown = true;
                            // 1.5s 后重置为翻转状态
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isDown = false;
                                }
                            }, 1500);
                        } else if (z > 7.0 && isDown) {
                            isDown = false;
                            showFloatFromSensor();
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int i) {

                    }
                };
                // SENSOR_DELAY_GAME delivers readings often enough to catch a quick flip within
                // the 1.5 s window.
                sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            }

        } catch (Throwable e) {
            showLog("add vibrator or sensorManager error:" + e.getMessage());
            BnLog.catchLog(e);
        }
    }

    /**
     * Ignored when there is no view or BnSdkStateManager reports the app in the background;
     * otherwise it switches between shown and hidden, vibrating 60 ms either way.
     */
    final void showFloatFromSensor() {
        showLog("showFloatFromSensor");
        if (null != floatWindowSmallView && !BnSdkStateManager.getInstance().isBackground) {
            showLog("showFloatFromSensor will show or hide");
            if (floatWindowSmallView.isHidden()) {
                showLog("show float form sensor");
                floatWindowSmallView.showView();
                vibrator.vibrate(60); //震动60ms
            } else {
                showLog("hide float form sensor");
                floatWindowSmallView.hideView();
                vibrator.vibrate(60);
            }
        }
    }

    public interface ActionListener {
        void onLogout(String desc);
        void onPhoneUpdate(AccountInfoEntity entity);
    }

    // 触摸按下事件
    @Override
    public void floatDown(float x, float y) {
        // Start point and time of a gesture, read back in floatUp.
        downTime = System.currentTimeMillis();
        downX = x;
        downY = y;
    }

    // 触摸移动事件
    @Override
    public void floatMove(float x, float y) {
        // 排除不必要的重复显示
        if (floatHidePopWin == null || !floatHidePopWin.isShowing()) {
            showHideView();
        }
        if (floatHidePopWin != null && floatHidePopWin.isShowing()) {
            isHideZone();
        }

    }

    // 触摸抬起事件
    @Override
    public void floatUp(float x, float y) {
        upX = x;
        upY = y;
        // If the release lands over the zone, the confirm dialog opens; the zone popup is
        // dismissed in both cases.
        if (floatHidePopWin != null && floatHidePopWin.isShowing()) {
            if (getMoveZoneResult()) {
                showHideDialog();
            }
            // 预隐藏区域不管用户是否拖动关闭区，都要隐藏
            closeHideView();
        }
        // 计时区间 0.5s 内，坐标偏移处于 20 内
        if (System.currentTimeMillis() - downTime < 500 &&  Math.abs((downX) - upX) < 20 && Math.abs(downY - upY) < 20) {
            if (!floatWindowSmallView.isHidden()) {
                // isClick blocks repeated taps while the user-info request is pending. It is reset
                // in the request callback, so a call that never returns leaves taps disabled.
                if (isClick) {
                    isClick = false;
                    // 隐藏小红点
                    floatWindowSmallView.hideRedDot();
                    if (null != bnFloatMsgHelper) {
                        this.bnFloatMsgHelper.clearRedDot();
                    }
                    showFloatDetails();
                }
            }
        }
    }

    /**
     * True while a tap may open the details dialog; showFloatDetails sets it back to true when it
     * finishes.
     */
    private boolean isClick = true;

    // 显示活动详情页面
    private void showFloatDetails() {
        showLog("show floatDetails form click");
        // Username and token are both required for the user-info request; without them isClick is
        // reset at once so later taps still work.
        if (null != LoginSDK.getInstance().getLoginData() && !TextUtils.isEmpty(LoginSDK.getInstance().getLoginData().username) &&
                !TextUtils.isEmpty(LoginSDK.getInstance().getLoginData().token)) {
            BnLoadingDialog.getInstance().show(BnSdkStateManager.getInstance().loginContext, "正在获取个人信息");

            // The callback dismisses the loading dialog, applies the phone update and caches the
            // account info, then opens the details dialog only if loginContext is an Activity.
            new MainModel().getUserInfo(LoginSDK.getInstance().getLoginData().username, LoginSDK.getInstance().getLoginData().token, new MainModel.UserInfoCallBack() {

                @Override
                public void finish(AccountInfoEntity accountInfoEntity) {
                    BnLoadingDialog.getInstance().dismiss();
                    if (null != onActionListener) {
                        onActionListener.onPhoneUpdate(accountInfoEntity);
                        BnSdkData.getInstance().setAccountInfo(accountInfoEntity);
                        FloatDetailsDialogFragment floatDetailsDialogFragment = FloatDetailsDialogFragment.newInstance();
                        Context ctx = BnSdkStateManager.getInstance().loginContext;
                        if (!floatDetailsDialogFragment.isAdded() && ctx instanceof Activity) {
                            floatDetailsDialogFragment.setListener(onActionListener);
                            floatDetailsDialogFragment.show(((Activity) ctx).getFragmentManager(), "float_details_dialog");
                        }
                    }
                    isClick = true;
                }
            });
        } else {
            showLog("show floatDetails error , username or token is null");
            isClick = true;
        }

    }

    // 显示预隐藏视图
    private void showHideView() {
        // In red-packet mode the zone never appears, so floatMove shows nothing and floatUp never
        // opens the confirm dialog.
        if (EnvelopeModel.getInstance().isRedpackEnabled()) {
            return;
        }
        try {
            createHideView();
            Context context = BnSdkStateManager.getInstance().loginContext;
            if (context instanceof Activity) {
                // The popup is anchored at the bottom centre of the first child of the activity's
                // content view; with a non-Activity context it is created but never shown.
                ViewGroup viewGroup = (ViewGroup) (((Activity) context).findViewById(android.R.id.content));
                View rootView = viewGroup.getChildAt(0);
                floatHidePopWin.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    // 悬浮框隐藏
    public void hide() {
        // Only hides the view; the sensor listener and red-dot updates keep running.
        showLog("hide floatDetails");
        if (null != floatWindowSmallView) {
            floatWindowSmallView.hideView();
        }
    }

    public void remove() {
        // Full teardown: afterwards getIsAdd is false and the next show builds a new small view.
        showLog("remove floatDetails");
        unregisterSensor();
        if (null != bnFloatMsgHelper) {
            bnFloatMsgHelper.stop();
            bnFloatMsgHelper = null;
        }
        if (null != floatWindowSmallView) {
            floatWindowSmallView.removeFromWindow();
        }
        floatWindowSmallView = null;
        isAdd = false;
    }

    public boolean getIsAdd() {
        return isAdd;
    }

    private void reddotShow() {
        // Called from the red-dot manager's update listener; does nothing after remove.
        if (null != floatWindowSmallView) {
            floatWindowSmallView.showRedDot();
        }
    }

    // 关闭隐藏视图
    private void closeHideView() {
        if (null != floatHidePopWin) {
            floatHidePopWin.dismiss();
        }
    }
    // 显示隐藏图层
    private void showHideDialog() {
        // Registers this instance as the result listener, so the user's choice arrives in result;
        // it shows only when loginContext is an Activity.
        FloatHideDialogFragment floatHideDialogFragment = FloatHideDialogFragment.newInstance();
        if (!floatHideDialogFragment.isAdded()) {
            Context context = BnSdkStateManager.getInstance().loginContext;
            if (context instanceof Activity) {
                floatHideDialogFragment.setResultListener(this);
                floatHideDialogFragment.show(((Activity) context).getFragmentManager(), "float_hide_dialog");
            }
        }

    }

    private void createHideView() {
        // The zone view and its popup are built once, from the loginContext current on the first
        // drag, and reused for later drags; the transparent background leaves only the zone view
        // visible.
        Context context = BnSdkStateManager.getInstance().loginContext;
        if (context != null) {
            if (floatHideView == null) {
                floatHideView = new FloatTabView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                floatHideView.setLayoutParams(params);

            }
            if (floatHidePopWin == null) {
                floatHidePopWin = new PopupWindow(context);
                floatHidePopWin.setContentView(floatHideView);
                floatHidePopWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                floatHidePopWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                //设置背景
                floatHidePopWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

    }

    // 检测小窗口是否到达预隐藏区域
    private void isHideZone() {
        // Only called while the popup is showing, which means createHideView has already built
        // floatHideView.
        if (getMoveZoneResult()) {
            floatHideView.setHighlighted(true);
            if (null != floatWindowSmallView && !floatWindowSmallView.isHidden()) {
                if (null != vibrator) {
                    if (!isVibrate) {
                        vibrator.vibrate(60);
                    }
                }
            }
            isVibrate = true;
        } else {
            floatHideView.setHighlighted(false);
            isVibrate = false;
        }
    }

    // 检测小窗口到达关闭区
    private boolean getMoveZoneResult() {
        // Overlap test: the views overlap when the distance between their centres is less than the
        // sum of their getCenterX values horizontally and of their getCenterY values vertically.
        if (null != floatWindowSmallView) {
            int[] hideLocation = floatHideView.getCenterOnScreen();

            // 坐标尚未获取到时不做判定
            if (hideLocation[0] == 0 && hideLocation[1] == 0) {
                return false;
            }
            int[] smallViewLocation = floatWindowSmallView.getCenterLocation();

            // With the zone centre at (540,1800) and the button at (520,1750), x is 20 and y is
            // 50; if the getCenterX sum is 300 and the getCenterY sum is 100, both tests pass and
            // the result is true.
            int x = Math.abs(hideLocation[0] - smallViewLocation[0]);
            int y = Math.abs(hideLocation[1] - smallViewLocation[1]);

            return (x < (floatHideView.getCenterX() + floatWindowSmallView.getCenterX())
                    && (y < (floatHideView.getCenterY() + floatWindowSmallView.getCenterY())));
        }
        return false;
    }

    @Override
    public void result(boolean isRemove) {
        if (null != floatWindowSmallView) {
            if (!isRemove) {
                floatWindowSmallView.showView();
            } else {
                floatWindowSmallView.hideView();
            }
        }
    }

    public long getReddotMaxId() {
        // Falls back to 0 when red dots were never started or remove has cleared the manager.
        if (null != bnFloatMsgHelper) {
            return bnFloatMsgHelper.getMaxId();
        } else {
            return 0;
        }
    }

    /**
     * 获取浮标视图
     * @return 返回FloatSmallView
     */
    public FloatSmallView getFloatView() {
        // Null before the first show and after remove.
        return floatWindowSmallView;
    }


    /** 更新浮标显示 */
    public void updateFloatView() {
        // Does nothing when no view exists.
        if (null != floatWindowSmallView) {
            floatWindowSmallView.refreshWindow();
        }
    }


}
