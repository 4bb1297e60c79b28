/*
 * Coordinates every real-name check through one shared float window. Each entry point (the gate,
 * visitor, pay and CP paths) attaches a status listener to a config, then queues it in pendingRns
 * or holds it as visitorRn. The window's callback fans out to every queued config and to the
 * visitor entry, and their listeners turn it into integer result codes. A main-thread Handler
 * drives a one-minute visitor countdown whose state moves between 0, 1 and 2. Complete name data
 * releases waiting CP listeners and stops the countdown.
 */
package com.jaltano.bn.verifyname;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.jaltano.bn.bnfloat.TimerFloatManager;
import com.jaltano.bn.bnfloat.widget.FloatCusserDefaultLayout;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.model.UserInfoModel;
import com.jaltano.sdk.callback.OnCpRealNameListener;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.MainModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnSdkStateManager;

import java.util.LinkedList;

/**
 * 核心：
 * 所有乱七八糟的登录实名，充值实名，都是此类统一调用
 */
public class RealNameManager {

    /**
     * Builds the float window as soon as the singleton is created, using the init context rather
     * than the login context.
     */
    private RealNameManager() {
        initFloatWindow();
    }

    private void initFloatWindow() {
        Context context = BnSdkStateManager.getInstance().initContext;
        floatWindow = new VerifyNameManager2(context);
        // Window events map to dispatchers by position. onVerifySuccess triggers onVerifyStart,
        // onVerifyCancel triggers onVerifyUpdate, and onExit triggers onVerifyEnd, so each
        // listener's start, update and end methods carry those meanings.
        floatWindow.setCallback(new VerifyNameManager2.VerifyCallback() {
            @Override
            public void onVerifySuccess() {
                dispatchShow();
            }

            @Override
            public void onVerifyCancel() {
                dispatchSuccess();
            }

            @Override
            public void onExit() {
                dispatchCancel();

            }
        });

    }

    private VerifyNameManager2 floatWindow;
    private String realName;
    private String idCard;

    /**
     * Holds configs waiting for the current window result. push adds at the head and pop takes
     * from the head, so entries are notified newest first and each only once.
     */
    private LinkedList<VerifyNameConfig> pendingRns = new LinkedList<>();
    /**
     * Kept across window results, because the dispatchers notify it without clearing it. Only
     * onVisitorSuccess, onVisitorCancel at level 3 and clearAll reset it.
     */
    VerifyLevelEvent visitorRn;

    /**
     * Holds CP listeners waiting for name data; they are queued only while isVerified is false and
     * drained in flushCpListeners.
     */
    private LinkedList<OnCpRealNameListener> cpListeners = new LinkedList<>();

    private static RealNameManager instance;

    /**
     * Double-checked locking builds one instance on the first call; later calls return the same
     * object without taking the lock.
     */
    public static RealNameManager getInstance() {

        if (null == instance) {
            synchronized (RealNameManager.class) {
                if (null == instance) {
                    instance = new RealNameManager();
                }
            }
        }

        return instance;
    }

    private static void log(String log) {
        BnLog.d("BnRnManager", log);
    }

    public final String getIdCard() {
        return idCard;
    }

    public final String getRealName() {
        return realName;
    }

    /**
     * Drains the queue, calling onVerifyStart on each config, then notifies the visitor entry,
     * which stays set. An empty queue with no visitor does nothing.
     */
    private void dispatchShow() {

        if (null != pendingRns) {
            while (!pendingRns.isEmpty()) {
                VerifyNameConfig config = pendingRns.pop();
                config.getStatusListener().onVerifyStart(config);
            }
        }

        if (null != visitorRn) {
            visitorRn.getStatusListener().onVerifyStart(visitorRn);
        }

    }

    /**
     * Same drain order as dispatchShow, but each entry gets onVerifyUpdate.
     */
    private void dispatchSuccess() {
        if (null != pendingRns) {
            while (!pendingRns.isEmpty()) {
                VerifyNameConfig config = pendingRns.pop();
                config.getStatusListener().onVerifyUpdate(config);
            }
        }

        if (null != visitorRn) {
            visitorRn.getStatusListener().onVerifyUpdate(visitorRn);
        }
    }

    /**
     * Same drain order as dispatchShow, but each entry gets onVerifyEnd.
     */
    private void dispatchCancel() {
        if (pendingRns != null) {
            while (!pendingRns.isEmpty()) {
                VerifyNameConfig config = pendingRns.pop();
                config.getStatusListener().onVerifyEnd(config);
            }
        }

        if (null != visitorRn) {
            visitorRn.getStatusListener().onVerifyEnd(visitorRn);
        }
    }

    /**
     * Both values must be non-empty to count as verified. Only then is the countdown stopped and
     * the queued CP listeners answered; otherwise the listeners keep waiting.
     */
    public final void updateRealNameData(String realName, String idCard) {
        BnLog.d("BnRnManager", "update rn data");

        this.realName = realName;
        this.idCard = idCard;

        if (isVerified()) {
            stopCountdown();
        }

        flushCpListeners();
    }

    /**
     * An already verified account is answered at once with code 1 and the stored name and ID.
     * Otherwise the listener waits until updateRealNameData supplies both values.
     */
    public final void queueCpListener(OnCpRealNameListener listener) {
        if (isVerified()) {
            listener.onResult(1, "\u83b7\u53d6\u5b9e\u540d\u8ba4\u8bc1\u4fe1\u606f\u6210\u529f", realName, idCard);
        } else {
            cpListeners.push(listener);
        }
    }

    private void flushCpListeners() {
        if (isVerified() && cpListeners != null) {

            // Popping empties the list, so each listener is answered once; null entries are
            // skipped.
            while (!cpListeners.isEmpty()) {
                OnCpRealNameListener listener = cpListeners.pop();
                if (null != listener) {
                    BnLog.d("BnRnManager", "callback to cp rn listener");
                    listener.onResult(1, "\u83b7\u53d6\u5b9e\u540d\u8ba4\u8bc1\u4fe1\u606f\u6210\u529f", realName, idCard);
                }
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either missing value makes this false.
     */
    public final boolean isVerified() {
        return !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCard);
    }

    /**
     * Reads the stored fields, not the fetched account data, so it acts only once
     * updateRealNameData has set both. It then closes an active window and reports onVerifyStart
     * to every queued entry and the visitor entry.
     */
    private void dismissIfVerified() {
        if (isVerified()) {
            if (floatWindow != null && floatWindow.isActive()) {
                floatWindow.onOtherVerified();
            }

            dispatchShow();
        }
    }

    /**
     * Closes an active window, then replaces both queues with empty lists and clears the visitor
     * entry. The countdown state and handler are not touched here.
     */
    public final void clearAll() {
        if (floatWindow != null && floatWindow.isActive()) {
            // 如果当前的弹窗显示，就关闭
            floatWindow.onOtherVerified();
        }

        BnLog.d("BnRnManager", "clear all list");

        pendingRns = new LinkedList<>();
        visitorRn = null;
        cpListeners = new LinkedList<>();
    }

    // 账号用户手动输入的实名验证
    public final void submitVerify(String realName, String idCard) {
        // The entered values are sent to the server and not stored here. Only result code 1
        // triggers an account refresh; any other code ends the flow with no callback.
        new UserInfoModel().verifyName(realName, idCard, new UserInfoModel.VerifiNameCallBack() {
            @Override
            public void finish(int code, String msg, String realName, String idCard) {
                if (code == 1) {
                    RealNameManager.this.fetchAccountInfo(null);
                }
            }
        });
    }

    /**
     * Skips the submission and only refreshes account data, which closes the window if the stored
     * name data is already complete.
     */
    public final void submitVerify() {
        fetchAccountInfo(null);
    }

    /**
     * Reads username and token from the current login data. Account info is stored only when the
     * response and its verify_v3 field are non-null. The dismiss check and the optional callback
     * run on every response, including a null one.
     */
    public final void fetchAccountInfo(final RealNameDoneCallback callback) {
        new MainModel().getUserInfo(LoginSDK.getInstance().getLoginData().username,
                LoginSDK.getInstance().getLoginData().token,
                new MainModel.UserInfoCallBack() {

                    @Override
                    public void finish(AccountInfoEntity userInfo) {
                        if (userInfo != null && userInfo.verify_v3 != null) {
                            BnSdkData.getInstance().setAccountInfo(userInfo);
                        }

                        RealNameManager.this.dismissIfVerified();

                        if (null != callback) {
                            callback.onVerifyDone();
                        }
                    }
                });
    }

    /**
     * A null config is ignored. The listener reports 1 on onVerifyStart and 0 on both
     * onVerifyUpdate and onVerifyEnd. The options carry only a title, and the window gets show
     * type 2 with button binding 2.
     */
    public final void showUnVisitorWindow(VerifyNameConfig config) {
        if (null == config) {
            return;
        }

        Context context = BnSdkStateManager.getInstance().loginContext;

        VerifyNameOptions options = new VerifyNameOptions(context);

        options.title = "\u9000\u51fa\u6e38\u620f";

        config.setStatusListener(new VerifyEventListener() {
            @Override
            public void onVerifyStart(VerifyNameConfig config) {
                log("UnVisitor rn success");
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(1);
                }
            }

            @Override
            public void onVerifyUpdate(VerifyNameConfig config) {
                log("UnVisitor rn error");
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(0);
                }
            }

            @Override
            public void onVerifyEnd(VerifyNameConfig config) {
                log("UnVisitor rn cancel");
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(0);
                }
            }
        });

        // Queued before showing so that the window's next result reaches this config.
        this.pendingRns.push(config);
        BnLog.d("BnRnManager", "will show UnVisitor window");
        showFloat(options, 2, 2);
    }

    /**
     * Reports 2 without showing anything when the tip count is -1, the daily counter is -1, or the
     * counter has reached the maximum, as in the visitor path.
     */
    public final void showRealNameGate(VerifyNameConfig config) {
        if (config == null) {
            return;
        }

        int tipMax = config.getTipCount();

        // This gate passes slot 0 and the visitor path passes 1. For example, against a tip count
        // of 3, a returned 2 lets the dialog show, while 3 reports 2 instead.
        int showed = FloatCusserDefaultLayout.takeDailyCounter(0);

        if (tipMax == -1 || showed == -1 || showed >= tipMax) {
            if (config.getListener() != null) {
                config.getListener().onResult(2);
            }
            return;
        }

        showRealNameDialog(config);
    }

    /**
     * UnForceRnListener reports 1 on onVerifyStart and 3 otherwise. The red span covers only the
     * appended final phrase of the message.
     */
    private void showRealNameDialog(VerifyNameConfig config) {
        config.setStatusListener(new UnForceRnListener(this));

        Context context = BnSdkStateManager.getInstance().loginContext;

        VerifyNameOptions options = new VerifyNameOptions(context);

        // 消息的创建
        SpannableStringBuilder message = new SpannableStringBuilder("\u6839\u636e\u56fd\u5bb6\u76f8\u5173\u6cd5\u89c4\uff0c\u7f51\u6e38\u7528\u6237\u9700\u8981\u4f7f\u7528\u6709\u6548\u8eab\u4efd\u8bc1\u4ef6\u8fdb\u884c");

        // 红色文字
        SpannableStringBuilder span1 = new SpannableStringBuilder("\u5b9e\u540d\u8ba4\u8bc1\u3002");
        span1.setSpan(new ForegroundColorSpan(Color.RED), 0, span1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 拼接字符串
        message.append(span1);

        options.message = message;

        options.title = "\u4e0b\u6b21\u518d\u8bf4";

        options.leftButton = "\u4e0b\u6b21\u518d\u8bf4";
        options.rightButton = "\u5b9e\u540d\u8ba4\u8bc1";

        //将消息推入集合中
        this.pendingRns.push(config);

        //显示浮窗
        showFloat(options, 1, 1);
    }

    /**
     * Only limitType "1" enables the visitor flow. Any other value just reports 2 when a listener
     * is present, without storing the entry or starting a countdown.
     */
    public final void showVisitorWindow(VerifyLevelEvent level) {

        if (level == null) {
            return;
        }

        String limitType = level.limitType;
        int tipCount = level.getVisitorTipCount();

        if ("1".equals(limitType)) {

            log("Visitor rn open switch");

            level.setStatusListener(new VisitorRnListener(this));

            // Stored before the tip check so that the countdown started on the exhausted path
            // below has an entry to read.
            this.visitorRn = level;

            int showed = FloatCusserDefaultLayout.takeDailyCounter(1);
            // With tips exhausted or marked -1, no dialog is shown: the caller gets 2 and the
            // countdown starts at once, which then sets the level itself.
            if (tipCount == -1 || showed == -1 || showed >= tipCount) {
                if (level.getListener() != null) {
                    level.getListener().onResult(2);
                }
                startCountdown();
                return;
            }

            log("Visitor rn has times");

            // Level 1 marks the first prompt: onVisitorSuccess reports 1 for it, and
            // onVisitorCancel starts the countdown.
            level.setLevel(1);

            Context context = BnSdkStateManager.getInstance().loginContext;
            VerifyNameOptions options = new VerifyNameOptions(context);
            double time = level.getLimitHours();

            String hours;
            // Limit text: 2.5 gives "2.5" hours, 0.75 gives 45 minutes, and zero or below gives an
            // empty string, leaving the red phrase without a duration.
            if (time > 1d) {
                hours = time + "\u5c0f\u65f6";
            } else if (time <= 1d && time > 0d) {
                hours = (int) (time * 60) + "\u5206\u949f";
            } else {
                hours = "";
            }

            SpannableStringBuilder message = new SpannableStringBuilder("\u6839\u636e\u56fd\u5bb6\u76f8\u5173\u6cd5\u89c4\uff0c\u7f51\u6e38\u7528\u6237\u9700\u8981\u4f7f\u7528\u6709\u6548\u8eab\u4efd\u8bc1\u4ef6\u8fdb\u884c");

            SpannableStringBuilder span1 = new SpannableStringBuilder("\u5b9e\u540d\u8ba4\u8bc1\u3002");
            SpannableStringBuilder span2 = new SpannableStringBuilder("\u65e0\u5b9e\u540d\u9a8c\u8bc1\u7684\u7528\u6237\u4f1a\u53d7\u5230");
            SpannableStringBuilder span3 = new SpannableStringBuilder("\u5145\u503c\u529f\u80fd\u548c" + hours + "\u6e38\u620f\u65f6\u957f");
            SpannableStringBuilder span4 = new SpannableStringBuilder("\u9650\u5236\u3002");

            span1.setSpan(new ForegroundColorSpan(Color.RED), 0, span1.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span3.setSpan(new ForegroundColorSpan(Color.RED), 0, span3.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            message.append(span1).append(span2).append(span3).append(span4);

            options.message = message;
            options.title = "\u4e0b\u6b21\u518d\u8bf4";
            options.rightButton = "\u7acb\u5373\u8ba4\u8bc1";
            options.leftButton = "\u4e0b\u6b21\u518d\u8bf4";

            showFloat(options, 1, 1);
        } else {
            if (level.getListener() != null) {
                log("Visitor rn call back");
                level.getListener().onResult(2);
            }
        }

    }

    /**
     * Same binding as the visitor branch of showVisitorWindow, without the tip check or dialog.
     */
    private void bindVisitorRn(VerifyLevelEvent rn) {
        rn.setStatusListener(new VisitorRnListener(this));
        visitorRn = rn;
    }

    /**
     * Any running or suspended countdown is stopped first. Level 1 means success on the first
     * prompt and reports 1; any other level, such as 2 during the countdown or 3 after expiry,
     * reports 4. The visitor entry is cleared whatever the config type.
     */
    private void onVisitorSuccess(VerifyNameConfig config) {
        if (countdownState != 0) {
            stopCountdown();
        }

        if (config instanceof VerifyLevelEvent) {
            VerifyLevelEvent rn = (VerifyLevelEvent) config;

            if (rn.getLevel() == 1) {
                log(" visitor rn success first");
                if (rn.getListener() != null) {
                    rn.getListener().onResult(1);
                }
            } else {
                log(" visitor rn success not first");
                if (rn.getListener() != null) {
                    rn.getListener().onResult(4);
                }
            }
        }
        this.visitorRn = null;
    }

    private void onVisitorCancel(VerifyNameConfig config) {
        if (config instanceof VerifyLevelEvent) {
            VerifyLevelEvent rn = (VerifyLevelEvent) config;

            // The level decides the outcome of a cancel. Level 1 reports 3 and starts the
            // countdown. Level 2 means the countdown is already running, so everything stays as
            // is. Level 3 means the limit was reached, so it stops the countdown, reports 0 and
            // drops the entry. Other levels are ignored.
            switch (rn.getLevel()) {
                case 1:
                    log(" visitor rn cancel first");
                    if (rn.getListener() != null) {
                        rn.getListener().onResult(3);
                    }
                    // If today's minutes already meet the limit, startCountdown goes straight to
                    // the expired dialog instead.
                    startCountdown();
                    break;
                case 2:
                    log(" visitor rn cancel cd");
                    break;
                case 3:
                    log(" visitor rn cancel last");
                    if (countdownState != 0) {
                        stopCountdown();
                    }
                    if (rn.getListener() != null) {
                        rn.getListener().onResult(0);
                    }
                    this.visitorRn = null;
                    break;
                default:
                    break;
            }
        }

    }


    //带cp实名
    public final void showRnFromCp(Activity activity, VerifyNameConfig config) {
        // Reports 1 on onVerifyStart and 3 on both other events. The window here is built on the
        // given activity rather than the login context.
        config.setStatusListener(new VerifyEventListener() {
            @Override
            public void onVerifyStart(VerifyNameConfig config) {
                log("rn success form cp");
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(1);
                }
            }

            @Override
            public void onVerifyUpdate(VerifyNameConfig config) {
                log("rn error form cp");
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(3);
                }
            }

            @Override
            public void onVerifyEnd(VerifyNameConfig config) {
                log("rn cancel form cp");
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(3);
                }
            }
        });

        VerifyNameOptions options = new VerifyNameOptions(activity);

        options.message = PayTipProvider.getRealNameTip();

        options.title = "\u4e0b\u6b21\u518d\u8bf4";

        // Queued so the window's result reaches it; show type 2 with button binding 1 is shared
        // with the pay path.
        pendingRns.push(config);

        showFloat(options, 2, 1);
    }


    //带cp充值
    public final void showRnFromPay(Context context, VerifyNameConfig config) {
        // Same result codes as the CP path; only the log text, the context source and the title
        // differ.
        config.setStatusListener(new VerifyEventListener() {
            @Override
            public void onVerifyStart(VerifyNameConfig config) {
                log("rn success form pay");
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(1);
                }
            }

            @Override
            public void onVerifyUpdate(VerifyNameConfig config) {
                log("rn error form pay");
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(3);
                }
            }

            @Override
            public void onVerifyEnd(VerifyNameConfig config) {
                log("rn cancel form pay");
                if (config != null && config.getListener() != null) {
                    config.getListener().onResult(3);
                }
            }
        });

        VerifyNameOptions options = new VerifyNameOptions(context);

        options.message = PayTipProvider.getRealNameTip();
        options.title = "\u6682\u4e0d\u5145\u503c";

        pendingRns.push(config);
        BnLog.d("BnRnManager", "will start rn form pay");
        showFloat(options, 2, 1);
    }

    /**
     * A null window is rebuilt from the init context, and these options are not handed over on
     * that call. Otherwise the window handles the options with the given show type and button
     * binding.
     */
    final void showFloat(VerifyNameOptions option, int showType, int bindButton) {
        if (null == floatWindow) {
            initFloatWindow();
        } else {
            floatWindow.handleVerify(option, showType, bindButton);
        }
    }

    /**
     * One minute between checks, and each tick passes 1 to accumulateOnlineTime.
     */
    private static final int COUNTDOWN_INTERVAL_MS = 60000;

    private Handler handler;

    /**
     * Posts itself again only while the state is still 1 after the check, so a stop or suspend
     * during the check ends the chain. An exception skips the repost and is only logged.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                requestCountdownCheck();
                if (countdownState == STATE_RUNNING) {
                    handler.postDelayed(countdownRunnable, COUNTDOWN_INTERVAL_MS);
                }
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    };

    /**
     * Does nothing without a visitor entry.
     */
    final void startCountdown() {
        if (visitorRn == null) {
            return;
        }

        // The value is treated as minutes: it is compared with the limit times 60 and split with
        // /60 and %60. For example, a 1.5-hour limit is 90 minutes. With 95 played the countdown
        // expires at once; with 75 the timer shows 1 hour 15 minutes and the countdown runs.
        int hours = FloatCusserDefaultLayout.getTodayPlayTime();
        if (hours >= visitorRn.getLimitHours() * 60) {
            log("timeover befour countdown");
            onCountdownExpired();
        } else {
            TimerFloatManager.getInstance().show(BnSdkStateManager.getInstance().loginContext);
            TimerFloatManager.getInstance().setContent("\u7d2f\u8ba1\u5728\u7ebf\u65f6\u957f\uff1a\n" + (hours / 60
                    + "\u5c0f\u65f6" + hours % 60 + "\u5206"));

            //修改实名等级
            this.visitorRn.setLevel(2);

            //改变状态
            countdownState = STATE_RUNNING;

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            log("start cd");
            // Removing first keeps a repeated start from leaving two tick chains on the handler.
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, COUNTDOWN_INTERVAL_MS);
        }
    }

    /**
     * Level 3 makes a later cancel stop the countdown and report 0. Without a visitor entry
     * nothing happens.
     */
    final void onCountdownExpired() {
        if (visitorRn != null) {

            visitorRn.setLevel(3);

            Context context = BnSdkStateManager.getInstance().loginContext;
            VerifyNameOptions options = new VerifyNameOptions(context);
            double time = this.visitorRn.getLimitHours();

            String hours;
            if (time > 1d) {
                hours = time + "\u5c0f\u65f6";
            } else {
                hours = (int) (time * 60) + "\u5206\u949f";
            }

            SpannableStringBuilder message = new SpannableStringBuilder("\u6839\u636e\u56fd\u5bb6\u76f8\u5173\u6cd5\u89c4\uff0c\u672a\u5b9e\u540d\u8ba4\u8bc1\u7684\u73a9\u5bb6\u7d2f\u79ef\u6e38\u620f\u65f6\u95f4");

            SpannableStringBuilder span1 = new SpannableStringBuilder("\u4e0d\u80fd\u8d85\u8fc7" + hours);
            SpannableStringBuilder span2 = new SpannableStringBuilder("\u3002\u60a8\u4eca\u5929\u7684\u6e38\u620f\u65f6\u95f4\u5df2");
            SpannableStringBuilder span3 = new SpannableStringBuilder("\u8d85\u65f6");
            SpannableStringBuilder span4 = new SpannableStringBuilder("\uff0c\u8bf7\u8fdb\u884c");
            SpannableStringBuilder span5 = new SpannableStringBuilder("\u5b9e\u540d\u8ba4\u8bc1");
            SpannableStringBuilder span6 = new SpannableStringBuilder("\u89e3\u9664\u9650\u5236\u3002");

            span1.setSpan(new ForegroundColorSpan(Color.RED), 0, span1.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span3.setSpan(new ForegroundColorSpan(Color.RED), 0, span3.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span5.setSpan(new ForegroundColorSpan(Color.RED), 0, span5.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            message.append(span1).append(span2).append(span3).append(span4).append(span5).append(span6);

            options.message = message;
            options.title = "\u9000\u51fa\u6e38\u620f";

            options.rightButton = "\u7acb\u5373\u8ba4\u8bc1";
            options.leftButton = "\u9000\u51fa\u6e38\u620f";

            showFloat(options, 1, 2);
        }
    }

    /**
     * 0 means stopped, 1 running and 2 suspended. The field is package-visible and read by the
     * visitor handlers.
     */
    int countdownState;
    private static final int STATE_RUNNING = 1;

    /**
     * A new CountdownListener is passed each tick; through this manager it may show a reminder or
     * end the countdown.
     */
    private void requestCountdownCheck() {

        // 每分钟调用  检测  时长   是否超限制
        FloatCusserDefaultLayout.accumulateOnlineTime(1, visitorRn, new CountdownListener(this));
    }

    /**
     * Only a running or suspended countdown moves to 2. Pending ticks are removed, but the timer
     * float stays shown.
     */
    public final void suspendCountdown() {
        if (countdownState != 0) {
            log("suspend cd");
            countdownState = 2;
            if (handler != null) {

                try {
                    if (null != handler && countdownRunnable != null) {
                        handler.removeCallbacks(countdownRunnable);
                    }

                } catch (Throwable e) {
                    BnLog.d("BnRnManager", "stop time error " + e.getMessage());
                    BnLog.catchLog(e);
                }

            }
        }
    }

    /**
     * Resumes only from state 2 and waits a full minute before the next check, so a partial minute
     * before suspension is not counted here.
     */
    public final void resumeCountdown() {
        if (countdownState == 2) {
            countdownState = STATE_RUNNING;
            log("reStart cd");
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(countdownRunnable, COUNTDOWN_INTERVAL_MS);
        }
    }

    /**
     * Any non-zero state resets to 0, removes pending ticks and removes the timer float; a call
     * with state 0 does nothing.
     */
    public final void stopCountdown() {
        if (countdownState != 0) {
            countdownState = 0;
            if (handler != null) {

                try {
                    log("stopTime cd");
                    if (null != handler && countdownRunnable != null) {
                        handler.removeCallbacks(countdownRunnable);
                    }

                } catch (Throwable e) {
                    BnLog.d("BnRnManager", "stop time error " + e.getMessage());
                    BnLog.catchLog(e);
                }
            }

            TimerFloatManager.getInstance().remove();

        }
    }

    // 供同包其他类调用显示弹窗
    static void showFloat(RealNameManager manager, VerifyNameOptions options, int showType, int bindButton) {
        manager.showFloat(options, showType, bindButton);
    }

    /**
     * The manager argument is not used; messages go to the same log tag as the instance logger.
     */
    static void log(RealNameManager manager, String log) {
        BnLog.d("BnRnManager", log);
    }

    /**
     * These bridges let listeners in the same package reach the private visitor handlers.
     */
    static void onVisitorSuccess(RealNameManager manager, VerifyNameConfig config) {
        manager.onVisitorSuccess(config);
    }

    static void onVisitorCancel(RealNameManager manager, VerifyNameConfig config) {
        manager.onVisitorCancel(config);
    }

    /**
     * Called after every account refresh response, whether or not verification completed.
     */
    public interface RealNameDoneCallback {
        void onVerifyDone();
    }
}
