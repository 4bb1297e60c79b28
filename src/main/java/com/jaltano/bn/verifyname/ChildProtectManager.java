/*
 * Enforces a daily play-time cap and a curfew for users whose verify info marks them as minors.
 * start() reports result 0 straight away for adults. For minors it may first sync online time from
 * the server, then checkAndStartTimer either shows an exit dialog (curfew or cap reached) or shows
 * the floating timer and a limit notice and posts a one-minute tick on the main looper. Each tick,
 * run by TimerTick, comes back through checkCurfew and checkOverTime, which update the stored
 * DailyPlayRecord and raise reminders or the exit dialog. TimerTick and OnlineTimeCallback read
 * state, handler and timerTask.
 */
package com.jaltano.bn.verifyname;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.jaltano.bn.bnfloat.TimerFloatManager;
import com.jaltano.bn.bnfloat.widget.FloatCusserDefaultLayout;
import com.jaltano.bn.verifyname.entity.DailyPlayRecord;
import com.jaltano.bn.verifyname.entity.VerifyRequest;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 防沉迷
 */
public class ChildProtectManager {

    // BN_OPEN_TIMER：是否开启新的计时管理
    private static final String BN_OPEN_TIMER = "BN_OPEN_TIMER";

    private static final String TAG = "BnCpManager";
    private static ChildProtectManager instance;

    private static final int TIME_INTERVAL = 1;
    /**
     * One tick every TIME_INTERVAL minutes: 1 * 60000 = 60000 ms, the same value TimerTick and
     * OnlineTimeCallback use when they repost.
     */
    private static final int TICK_INTERVAL_MS = TIME_INTERVAL * 60000;
    private static final int STATE_STOP = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSE = 2;

    /**
     * TimerTick and OnlineTimeCallback read this as the raw value 1 (STATE_RUNNING) to decide
     * whether to post the next tick. Pause and stop change it before removing pending ticks.
     */
    int state = STATE_STOP;// 定时器状态
    /**
     * Set by start(). checkAndStartTimer dereferences it without a null check, so start() must run
     * first.
     */
    VerifyInfo config;
    Handler handler;// 定时器
    private AtomicInteger counter = new AtomicInteger(0);

    /**
     * A single shared Runnable, so removeCallbacks in pauseTimer and stopTimer removes every
     * pending post of it.
     */
    Runnable timerTask =new TimerTick(this);

    public static ChildProtectManager getInstance() {
        if (instance == null) {
            synchronized (ChildProtectManager.class) {
                if (instance == null) {
                    instance = new ChildProtectManager();
                }
            }
        }
        return instance;
    }

    private static void logMessage(String msg) {
        BnLog.d(TAG, msg);
    }

    public final void start(VerifyInfo verifyInfo) {
        config = verifyInfo;
        // Only the exact string "0" counts as a minor. Any other value, null included, takes the
        // adult branch and reports 0.
        if ("0".equals(verifyInfo.getIsAdult())) {
            if ("true".equals(ManifestUtils.get(BN_OPEN_TIMER))) {
                logMessage("childProtect BN_OPEN_TIMER = true, getOnlineTime data");
                // The callback ignores both of its arguments and goes on to checkAndStartTimer
                // whenever it is called.
                OnlineTimeManager.getInstance().getOnlineTime(0, OnlineTimeManager.Type.CHILD, new ICallback() {
                    @Override
                    public void onFinished(int type, JSONObject object) {
                        checkAndStartTimer();
                    }
                });
            } else {
                checkAndStartTimer();
            }
        } else {
            // 已成年，无需防沉迷
            logMessage("child protect end, the user adult");
            if (null != verifyInfo.getListener()) {
                verifyInfo.getListener().onResult(0);
            }
        }
    }

    /**
     * Curfew is tested first, then the daily cap. Only when both pass are the floating timer, the
     * notice and the tick started, and listener result 0 is reported only on that passing path.
     */
    public final void checkAndStartTimer() {
        List<String> restTimeList = config.getRestTimeList();
        if (FloatCusserDefaultLayout.isInCurfewTime(restTimeList)) {
            logMessage("child protect finish this time cannot play");
            showExitDialog(PayTipProvider.getNotAllowedTimeRangeTip(restTimeList));
        } else {
            double limitHour = config.getLimitHours();
            int todayChildPlayTime = FloatCusserDefaultLayout.getTodayChildPlayTime();
            // Hours are compared as minutes. With limitHour 1.5 the cap is 90, so 90 played
            // minutes already leads to the exit dialog, whose two buttons both report result 1.
            if (todayChildPlayTime >= limitHour * 60) {
                logMessage("child protect finish, over time");
                showExitDialogWithCallbacks(PayTipProvider.getTimeOutTip(limitHour));
            } else {
                // 新计时悬浮窗
                TimerFloatManager.getInstance().show(BnSdkStateManager.getInstance().loginContext);
                // Splits minutes into hours and a remainder, so 135 becomes "2小时15分".
                TimerFloatManager.getInstance().setContent("累计在线时长：\n" + todayChildPlayTime / 60 + "小时" + todayChildPlayTime % 60 + "分");
                // 关闭提示
                if ("true".equals(ManifestUtils.get(BN_OPEN_TIMER))) {
                    // 开启新的计时
                    showTimeLimitDialog(limitHour, restTimeList);
                } else {
                    // 走老的逻辑
                    CharSequence message = PayTipProvider.getAgeRangeRestrictionTip(limitHour, restTimeList);
                    if (message == null) {
                        logMessage("child protect , not adult prompt show fail , time is null");
                    } else {
                        // In the old mode the notice appears only when this returned count is at
                        // most 1.
                        int num = FloatCusserDefaultLayout.takeDailyCount();
                        logMessage("child protect , not adult prompt , num : " + num);
                        if (num <= 1) {
                            showTimeLimitDialog(limitHour, restTimeList);
                        }
                    }
                }

                //启动定时器
                if (handler == null) {
                    // The handler is created lazily on the main looper, so ticks and the dialogs
                    // they open run on the UI thread.
                    handler = new Handler(Looper.getMainLooper());
                }
                //开始定时器
                state = STATE_RUNNING;
                //noinspection ConstantConditions
                handler.postDelayed(timerTask, TICK_INTERVAL_MS);
                if (config.getListener() != null) {
                    config.getListener().onResult(0);
                }
            }
        }
    }

    /**
     * 退出游戏提示界面
     *
     * @param message 消息
     */
    private void showExitDialog(CharSequence message) {
        // Request code 2 with a PayTipProvider callback. Unlike showExitDialogWithCallbacks, this
        // method does not call the listener itself.
        VerifyRequest request = new VerifyRequest();
        request.title = message;
        request.realName = "退出游戏";
        request.requestCode = 2;
        request.context = BnSdkStateManager.getInstance().loginContext;
        request.callback = new PayTipProvider(this);
        ChildProtectDialogManager.getInstance().show(request);
    }

    /**
     * 关闭提醒界面
     *
     * @param message 消息
     */
    private void showCloseReminder(CharSequence message) {
        // Request code 1 marks the close-reminder dialog, which is handled here by
        // CloseReminderListener.
        VerifyRequest request = new VerifyRequest();
        request.title = message;
        request.realName = "关闭提醒";
        request.requestCode = 1;
        request.context = BnSdkStateManager.getInstance().loginContext;
        request.callback = new CloseReminderListener(this);
        ChildProtectDialogManager.getInstance().show(request);
    }

    /**
     * Both buttons report result 1 to the caller's listener, so closing the dialog either way
     * still signals that play must end.
     */
    private void showExitDialogWithCallbacks(CharSequence message) {
        VerifyRequest request = new VerifyRequest();
        request.title = message;
        request.realName = "退出游戏";
        request.requestCode = 2;
        request.context = BnSdkStateManager.getInstance().loginContext;
        request.callback = new ChildProtectDialogManager.ChildProtectListener() {
            @Override
            public void onConfirm() {
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(1);
                }
            }

            @Override
            public void onCancel() {
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(1);
                }
            }
        };
        ChildProtectDialogManager.getInstance().show(request);
    }

    private void showCloseReminderWithCallback(CharSequence message) {
        VerifyRequest request = new VerifyRequest();
        request.title = message;
        request.realName = "关闭提醒";
        request.requestCode = 1;
        request.context = BnSdkStateManager.getInstance().loginContext;
        // Same dialog as showCloseReminder but with CloseReminderWithCallbackListener.
        // checkOverTime's reminder uses this one.
        request.callback = new CloseReminderWithCallbackListener(this);
        ChildProtectDialogManager.getInstance().show(request);
    }

    /**
     * A notice only: both buttons just dismiss it, and its text is built from the same duration
     * and rest times as the old-mode check.
     */
    private void showTimeLimitDialog(double duration, List<String> restTimeList) {
        final BnHintDialog dialog = new BnHintDialog(BnSdkStateManager.getInstance().loginContext);
        dialog.setData(PayTipProvider.getAgeRangeRestrictionTip(duration, restTimeList), "关闭提示");
        dialog.setOnClickListener(new BnHintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                dialog.dissmiss();
            }

            @Override
            public void clickRight() {
                dialog.dissmiss();
            }
        });

        dialog.show();
    }

    /**
     * Without config there are no rest times, so it goes straight to the overtime check. Otherwise
     * the curfew check is handed the configured warning minutes and a CurfewTipCallback bound to
     * this manager.
     */
    private void checkCurfew() {
        logMessage("will judge this time is curfew");
        if (config == null) {
            checkOverTime();
        } else {
            List<String> restTimeList = config.getRestTimeList();
            FloatCusserDefaultLayout.checkCurfewTime(restTimeList, config.getRestTipMinutes(), new CurfewTipCallback(this, restTimeList));
        }
    }

    // 游戏开始，累计游戏时长，并检测，如果超过设定值，弹出退出游戏
    final void checkOverTime() {
        // Runs once per tick. It loads today's record, adds a minute in the old mode, checks the
        // cap, refreshes the floating timer, fires reminders and saves the record.
        logMessage("will judge this time is cp overTime");
        VerifyInfo info = config;
        PlayTimeCallback callback = new PlayTimeCallback() {
            @Override
            public void onLimitReached(double limit) {
                // 累计游戏时间超过时间限制
                if (state != STATE_STOP) {
                    // Stopping first removes the pending tick and the floating timer, so no
                    // further minutes are counted once the exit dialog shows.
                    stopTimer();
                }
                showExitDialogWithCallbacks(PayTipProvider.getTimeOutTip(limit));
            }

            @Override
            public void onLimitRemind(double duration, int todayPlaytime) {
                SpannableStringBuilder message;
                // Falls back to generic text unless both the duration and the played minutes are
                // positive.
                if (!(duration > 0 && todayPlaytime > 0)) {
                    message = new SpannableStringBuilder("根据国家相关法规，未满18周岁的玩家每日限制游戏时间。您的在线时间即将达到限制，请及时下线避免损失。");
                } else {
                    String durationTip;
                    // Above one hour the value is shown in hours, so 1.5 gives "1.5小时". Otherwise
                    // it is shown in minutes, so 1.0 gives "60分钟" and 0.5 gives "30分钟".
                    if (duration > 1) {
                        durationTip = duration + "小时";
                    } else {
                        durationTip = ((int) (duration * 60)) + "分钟";
                    }

                    message = new SpannableStringBuilder("根据国家相关法规，");
                    SpannableStringBuilder title = new SpannableStringBuilder("未满18周岁");
                    SpannableStringBuilder tip00 = new SpannableStringBuilder("的玩家每日游戏时间不能超过");
                    SpannableStringBuilder tip01 = new SpannableStringBuilder(durationTip);
                    SpannableStringBuilder tip02 = new SpannableStringBuilder("。您今天的时间已累计");
                    SpannableStringBuilder tip03 = new SpannableStringBuilder(todayPlaytime + "分钟");

                    // Colours the age, the cap and the played minutes red.
                    title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tip01.setSpan(new ForegroundColorSpan(Color.RED), 0, tip01.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tip03.setSpan(new ForegroundColorSpan(Color.RED), 0, tip03.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    message.append(title).append(tip00).append(tip01).append(tip02).append(tip03).append("，请及时下线避免损失。");
                }
                showCloseReminderWithCallback(message);
            }
        };
        String playData = FloatCusserDefaultLayout.readChildPlayData();
        // The default record is kept when nothing is stored or parsing throws. If Gson returns
        // null, the whole update below is skipped.
        DailyPlayRecord result = FloatCusserDefaultLayout.createDefaultRecord();
        if (!TextUtils.isEmpty(playData)) {
            try {
                Gson gson = new Gson();
                result = gson.fromJson(playData, DailyPlayRecord.class);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        if (result != null && info != null) {
            boolean today = TimeUtil.isToday(result.year, result.month, result.day);
            boolean isOverTime = false;
            if (today) {
                // 以前累计游戏时间，这次正常累加
                if (!"true".equals(ManifestUtils.get(BN_OPEN_TIMER))) {
                    // 未开启新计时时本地累加一分钟
                    result.onlineMinutes += 1;
                }

                double limit = info.getLimitHours();
                if (result.onlineMinutes >= limit * 60) {
                    // 如果超过限制，弹框提示
                    callback.onLimitReached(limit);
                    isOverTime = true;
                }
            } else {
                // 今天刚开始累计游戏时间
                result = FloatCusserDefaultLayout.createDefaultRecord();
                result.onlineMinutes = 1;
            }

            // 悬浮窗显示累计时间
            // 新计时悬浮窗
            TimerFloatManager.getInstance().show(BnSdkStateManager.getInstance().loginContext);
            TimerFloatManager.getInstance().setContent("累计在线时长：\n" + result.onlineMinutes / 60 + "小时" + result.onlineMinutes % 60 + "分");
            if (!isOverTime) {
                double limit = info.getLimitHours();
                List<Integer> list = info.getRemindMinutes();
                for (int i = 0; i < list.size(); i++) {
                    // Reminders fire only on exact equality. A limit of 1.5 with a remind value of
                    // 10 fires at 80 minutes, and a limit whose minutes are not whole never
                    // matches.
                    if (result.onlineMinutes == limit * 60 - list.get(i)) {
                        callback.onLimitRemind(limit, result.onlineMinutes);
                    }
                }
            }
            // Saved on every path, including after the cap is reached.
            FloatCusserDefaultLayout.saveChildPlayData(result);
        }
    }

    /**
     * 暂停防沉迷计时
     */
    public final void pauseTimer() {
        // Only a running or paused timer is paused. A stopped timer stays stopped, so resumeTimer
        // will not restart it.
        if (state != STATE_STOP) {
            logMessage("stop child time from cp");
            state = STATE_PAUSE;
            if (handler != null) {
                try {
                    logMessage("close child time from cp");
                    if (handler != null && timerTask != null) {
                        handler.removeCallbacks(timerTask);
                    }
                } catch (Throwable e) {
                    logMessage("stop time from cp error " + e.getMessage());
                    BnLog.catchLog(e);
                }
            }
        }
    }

    public final void resumeTimer() {
        // Acts only after pauseTimer. The next tick waits a full interval, so part of a minute
        // elapsed before the pause is not counted.
        if (state == STATE_PAUSE) {
            state = STATE_RUNNING;
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            logMessage("reStart child time from cp");
            handler.postDelayed(timerTask, TICK_INTERVAL_MS);
        }
    }

    /**
     * 停止防沉迷计时
     */
    public final void stopTimer() {
        // After a stop, resumeTimer does nothing because state is not paused. Only
        // checkAndStartTimer starts ticking again.
        if (state != STATE_STOP) {
            state = STATE_STOP;
            if (handler != null) {
                try {
                    logMessage("close child time from cp");
                    if (handler != null && timerTask != null) {
                        handler.removeCallbacks(timerTask);
                    }
                } catch (Throwable e) {
                    logMessage("stop time from cp error " + e.getMessage());
                    BnLog.catchLog(e);
                }
            }

            // 新计时悬浮窗
            TimerFloatManager.getInstance().remove();
        }
    }

    /**
     * Static bridges into the private methods for same-package classes. TimerTick and
     * OnlineTimeCallback call checkCurfew through here.
     */
    static void showExitDialog(ChildProtectManager manager, CharSequence message) {
        manager.showExitDialog(message);
    }

    static void checkCurfew(ChildProtectManager manager) {
        manager.checkCurfew();
    }

    static void showCloseReminder(ChildProtectManager manager, CharSequence message) {
        manager.showCloseReminder(message);
    }

    static void showCloseReminderWithCallback(ChildProtectManager manager, CharSequence message) {
        manager.showCloseReminderWithCallback(message);
    }
}
