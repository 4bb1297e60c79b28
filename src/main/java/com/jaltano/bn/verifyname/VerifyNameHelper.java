/*
 * Decides, for the 2.0 real-name flow, whether a player must verify before play continues, and
 * reports the outcome through one callback as either proceed or exit. start checks existing
 * verification and login, reads the online-hours threshold into enterHours, then branches on
 * openType into an immediate proceed, a verify dialog, a threshold check or an anti-addiction
 * timer. Dialog results come back through onDismissResult, and the hint dialog shown when time
 * runs out can chain into a further verify dialog. The callback must be set before start, since
 * proceed and exitGame do nothing without it.
 */
package com.jaltano.bn.verifyname;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.ui.VerifyNameDialogFragment;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.OnVerifynameDismissListener;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;

public final class VerifyNameHelper {

    /**
     * Hours of online play allowed before verification is demanded; 0 or less means the timer is
     * off. Set by start and read by every later branch.
     */
    private Double enterHours = 0.0;
    /**
     * Mode string chosen at construction; start only recognises "0" to "3".
     */
    private String openType;
    private VerifyNameCallback callback;

    public VerifyNameHelper(String openType) {
        this.openType = openType;
    }

    public final void start() {
        AccountInfoEntity accountInfo = BnSdkData.getInstance().getAccountInfo();
        // An account that already has both a real name and an ID number needs nothing more and
        // goes straight on.
        if (!TextUtils.isEmpty(accountInfo.real_name) && !TextUtils.isEmpty(accountInfo.real_id)) {
            BnLog.d("VerifyNameHelper", "real_name or real_id is null");
            proceed();
            return;
        }

        // Without a user id no per-user time can be tracked, so the check is skipped rather than
        // blocking play.
        if (LoginSDK.getInstance().getLoginData() == null
                || TextUtils.isEmpty(LoginSDK.getInstance().getLoginData().user_id)) {
            BnLog.d("VerifyNameHelper", "real_name error, uid is null");
            proceed();
            return;
        }

        //从初始化数据中读取在线多少小时后提醒实名认证
        if (BnSdkData.getInstance().getInitData() != null && BnSdkData.getInstance().getInitData().is_verify != null)
            enterHours = BnSdkData.getInstance().getInitData().is_verify.enter;
        else
            enterHours = 0.0;

        BnLog.d("VerifyNameHelper", "get verifyName enter is: " + enterHours + "     the open is: " + openType);

        // Modes: "0" and unknown values proceed, "1" checks the threshold then offers a dialog
        // that back can close, "2" forces a dialog that back cannot close, "3" checks the
        // threshold then starts the timer.
        if ("0".equals(openType)) {
            proceed();
        } else if ("1".equals(openType)) {
            handleOpenType(1);
        } else if ("2".equals(openType)) {
            //直接显示实名认证框
            showQuitDialog();
        } else if ("3".equals(openType)) {
            handleOpenType(3);
        } else {
            proceed();
        }
    }

    private void showSkipDialog() {
        showVerifyDialog(0);
    }

    private void showQuitDialog() {
        showVerifyDialog(1);
    }

    /**
     * 防沉迷开启时开始计时，否则直接继续
     */
    private void handleEnterTime() {
        if (enterHours > 0)//防沉迷开启
            startTimer();
        else
            proceed();
    }

    /**
     * Relies on start having set enterHours first. For example, with enter 2.0 and the user
     * already past it, both modes show the hint dialog; with enter 0 the exceed result is ignored,
     * mode 1 still shows the dialog and mode 3 proceeds.
     */
    private void handleOpenType(int method) {

        //当前用户是否超过了时间
        boolean exceedTime = false;

        // Any failure in this lookup, including a null anywhere in the chain, is logged and leaves
        // exceedTime false.
        try {
            exceedTime = VerifyNameManager.getInstance().isExceedTime(LoginSDK.getInstance().getLoginData().user_id, BnSdkData.getInstance().getInitData().is_verify.enter);
        } catch (Throwable e){
            BnLog.catchLog(e);
        }
        if (exceedTime && enterHours > 0) {
            //超过了时间才需要弹出对话框
            showHintDialog(0);
            return;
        }

        if(method == 1){
            showVerifyDialog(0);
        }else if(method == 3){
            if (enterHours > 0) {
                startTimer();
            } else {
                proceed();
            }
        }
    }

    /**
     * Mode 0 gets the defer title and can be closed with back; any other mode gets the quit title
     * and cannot. The mode is captured and handed back with the result so onDismissResult knows
     * which rules apply. Requires loginContext to be an Activity.
     */
    private void showVerifyDialog(final int quitGame) {
        BnLog.d("BnPlatformSdk", "show verifiName dialog");
        VerifyNameDialogFragment verifyNameDialogFragment = VerifyNameDialogFragment.newInstance();
        if (!verifyNameDialogFragment.isAdded()) {
            verifyNameDialogFragment.setTitle(quitGame == 0 ? "下次再说" : "退出游戏");

            if (quitGame != 0) {
                verifyNameDialogFragment.setCancelableByBack(false);
            }
            verifyNameDialogFragment.setDismissListener(new OnVerifynameDismissListener() {
                @Override
                public void dismiss(int result) {
                    onDismissResult(quitGame, result);
                }
            });
            //显示在当前登录界面
            verifyNameDialogFragment.show(((Activity) BnSdkStateManager.getInstance().loginContext)
                    .getFragmentManager(), "verifi_name_dialog");
        }

    }

    /**
     *
     * @param level 弹出实名认证框时的类型
     * @param quitGame 实名认证框关闭时的结果
     */
    private void onDismissResult(int level,int quitGame) {
        // The first argument is the mode given to showVerifyDialog and the second the dialog
        // result. Mode 0 never exits: result 1 proceeds at once, any other result starts the timer
        // when enterHours is positive, and startTimer proceeds too. Modes 1 and 2 proceed only on
        // result 1 and exit otherwise; any other mode reports nothing.
        if (level == 0) {
            if (enterHours > 0) {
                if (quitGame != 1) {
                    startTimer();
                } else
                    proceed();

            } else
                proceed();
        } else if (level == 1) {
            if (quitGame == 1) {
                proceed();
            } else {
                exitGame();
            }
        }else if(level == 2){
             if(quitGame != 1)
                exitGame();
             else
                proceed();
        }

    }

    /**
     * Counting only begins if the account is still unverified; either way play continues straight
     * away through proceed, and the listener can interrupt it later.
     */
    private void startTimer() {
        AccountInfoEntity accountInfo = BnSdkData.getInstance().getAccountInfo();
        if (TextUtils.isEmpty(accountInfo.real_name) || TextUtils.isEmpty(accountInfo.real_id)) {
            //添加计时器的监听
            VerifyNameManager.getInstance().setOnTimeListener(new VerifyNameManager.TimeListener() {
                @Override
                public void onTimeStart() {
                    BnLog.d("BnPlatformSdk", "verifiName time start");
                }

                @Override
                public void onTimeUpdate(int progress) {
                    BnLog.d("BnPlatformSdk", "verifiName time progress:" + progress);
                }

                @Override
                public void onTimeExceeded(int progress) {
                    BnLog.d("BnPlatformSdk", "verifiName time finish:" + progress);
                    BnSdkData data = BnSdkData.getInstance();
                    AccountInfoEntity accountInfo = data.getAccountInfo();
                    // Verification may have completed while the timer ran, so it is checked again
                    // before the hint is shown.
                    if (TextUtils.isEmpty(accountInfo.real_name) || TextUtils.isEmpty(accountInfo.real_id)) {
                        showHintDialog(0);
                    }
                }
            });
            //开始防沉迷计时
            VerifyNameManager.getInstance().startTime(LoginSDK.getInstance().getLoginData().user_id,
                    BnSdkData.getInstance().getInitData().is_verify.enter);
        }
        proceed();
    }

    /**
     * Method 0 quotes the configured hour limit and method 1 asks about leaving; any other value
     * leaves the dialog text unset.
     */
    private void showHintDialog(int method) {
        final BnHintDialog dialog = new BnHintDialog(BnSdkStateManager.getInstance().loginContext);
        if(method == 0){
            dialog.setData("当前账号未实名认证，您的在线时长已经超过" + BnSdkData.getInstance().getInitData().is_verify.enter + "小时，受到防沉迷系统的限制，请先进行实名认证后继续游戏。", "退出游戏", "立即认证");
        }else if(method == 1){
            dialog.setData("当前账号未实名认证，是否退出当前账号", "退出游戏", "继续认证");
        }

        dialog.setOnClickListener(new BnHintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                dialog.dissmiss();
                // The left button ends the flow with exit; the right one reopens the verify dialog
                // in mode 2, which exits unless it reports result 1.
                exitGame();
            }

            @Override
            public void clickRight() {
                dialog.dissmiss();
                showVerifyDialog(2);
            }
        });
        dialog.show();
    }

    /**
     * Without a callback both outcomes are silently dropped.
     */
    private void proceed() {
        if(callback!=null)
            callback.onProceed();
    }

    private void exitGame() {
        if(callback!=null)
            callback.onExit();
    }

    public final void setCallback(VerifyNameCallback callback) {
        this.callback = callback;
    }

    public interface VerifyNameCallback {
        void onProceed();
        void onExit();
    }
}
