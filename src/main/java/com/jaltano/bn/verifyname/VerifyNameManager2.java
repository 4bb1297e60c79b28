/*
 * Shows at most one real-name verification prompt at a time, either a hint dialog or a
 * verification dialog fragment, and tracks three states: idle, hint showing and verify showing.
 * handleVerify decides per state whether to ignore, update or replace the current dialog. A
 * request whose level is below the current one is dropped while a dialog is up, and level 2 makes
 * the verify dialog ignore Back and turns its cancel into an exit. ClickListener and the
 * fragment's dismiss listener read and reset the shared state, currentLevel and pendingInfo, and
 * report outcomes through VerifyCallback. onOtherVerified closes everything without a callback.
 */
package com.jaltano.bn.verifyname;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.bn.ui.VerifyNameDialogFragment;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.OnVerifynameDismissListener;
import com.jaltano.sdk.ui.widget.BnHintDialog;

/**
 * 实名认证弹框管理器
 */

public final class VerifyNameManager2 {
    /**
     * Builds the hint dialog in handleVerify's idle path and in showVerifyHint; the hint-state
     * path uses the options' own context instead.
     */
    private Context context;
    private BnHintDialog hintDialog;
    private VerifyNameDialogFragment verifyDialog;

    /**
     * 目前的状态：无弹框、提示框显示中、实名认证框显示中
     */
    private int state = NULL_ATCTION;
    private static final int NULL_ATCTION = 0;
    private static final int HINT_ACTIVE = 1;
    private static final int VERIFY_ACTIVE = 2;

    /**
     * Level of the request now on screen, 0 when idle; incoming levels are compared against it.
     */
    int currentLevel = 0;
    /**
     * Options of the request on screen, kept so the hint's right button can reopen them in the
     * verify dialog.
     */
    VerifyNameOptions pendingInfo;

    VerifyCallback callback;
    /**
     * Action codes for handleVerify; the value 2 is also compared with levels as the level that
     * forces an exit.
     */
    private static int EXIT_ACTION = 2;
    private static int CONTINUE_ACTION = 1;

    /**
     * Follows state only, so the verify fragment counts as active once it has been shown from an
     * Activity context.
     */
    public final boolean isActive() {
        return this.state != NULL_ATCTION;
    }

    /**
     * 处理实名认证请求
     * action 1: 弹出实名认证提示框，可以选择跳转到实名
     * action 2: 直接弹出实名认证
     * <p>
     * level 验证等级，等级低于当前等级的请求不处理
     * 2: 点击取消，退出游戏
     *
     * @param info   对话框信息
     * @param action 点击事件
     * @param level  验证等级
     */
    public final void handleVerify(final VerifyNameOptions info, final int action, int level) {
        // While the verify dialog is showing, the action is ignored and only the level matters,
        // e.g. with current level 2 an incoming 1 returns and an incoming 2 updates the dialog in
        // place.
        if (state == VERIFY_ACTIVE) {
            if (level < this.currentLevel) {
                // 当前要处理的是低级的自然验证，且当前正在进行更高级的强制验证，所以不处理该次自然验证
                return;
            } else {
                // 当前验证处于弹框状态，要处理的验证是更high的强制验证
                // 更新弹框内容
                if (verifyDialog == null) {
                    // The state says verify is showing but no fragment is held, so a fresh one is
                    // built and shown.
                    showVerifyFragment(info, level);
                } else {
                    String title = "下次再说";
                    if (level == EXIT_ACTION) {
                        // 强制验证，玩家去主动验证，游戏退出
                        // 修改title，变成  “退出游戏”
                        title = "退出游戏";
                    }
                    CharSequence msg = "";
                    if (!TextUtils.isEmpty(info.message)) {
                        msg = info.message;
                    }
                    if (!TextUtils.isEmpty(info.title)) {
                        title = info.title;
                    }
                    // The update setters are used here, whereas showVerifyFragment uses setTitle
                    // and storeMessage before the fragment is added.
                    verifyDialog.updateTitle(title);
                    if (!TextUtils.isEmpty(msg)) {
                        verifyDialog.setMessage(msg);
                    }
                    if (level == EXIT_ACTION) {
                        verifyDialog.setCancelableByBack(false);
                    } else {
                        verifyDialog.setCancelableByBack(true);
                    }
                }
                // Recording the level makes a later dismiss report by it, e.g. an upgrade from 1
                // to 2 turns a cancel into onExit.
                currentLevel = level;
                pendingInfo = info;
                return;
            }
        } else if (state == HINT_ACTIVE) {
            // 当前验证处于弹框状态，且当前是实名认证提示框
            if (action == CONTINUE_ACTION) {
                if (level < this.currentLevel) {
                    // 当前要处理的是低级的自然验证，且当前正在进行更高级的强制验证，所以不处理该次自然验证
                    return;
                } else {
                    // 当前要处理的是更高级的强制验证，所以更新弹框内容
                    CharSequence message = "";
                    // Unlike the idle path, the close label falls back to the cancel text, and the
                    // standard message is used only when a new dialog must be created, so an
                    // existing hint given no message gets an empty one.
                    String close = "取消";
                    String ok = "";
                    if (hintDialog == null) {
                        // 需要初始化新的实名提示弹框
                        hintDialog = new BnHintDialog(info.context);
                        message = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
                    }
                    if (!TextUtils.isEmpty(info.message)) {
                        message = info.message;
                    }
                    if (!TextUtils.isEmpty(info.leftButton)) {
                        close = info.leftButton;
                    }
                    if (!TextUtils.isEmpty(info.rightButton)) {
                        ok = info.rightButton;
                    }
                    if (!TextUtils.isEmpty(ok)) {
                        hintDialog.setData(message, close, ok);
                    } else {
                        hintDialog.setData(message, close);
                    }
                    currentLevel = level;
                    pendingInfo = info;
                    return;
                }
            } else if (action == EXIT_ACTION) {
                // 移除当前的弹框，重新弹实名框
                resetDialogs();
                // The level is raised but never lowered, e.g. current 2 and incoming 1 still opens
                // the verify dialog at level 2.
                if (level >= this.currentLevel) {
                    currentLevel = level;
                }
                showVerifyFragment(info, this.currentLevel);
                return;
            }
        } else {
            // 原先没有弹框
            currentLevel = level;
            if (action == CONTINUE_ACTION) {
                if (hintDialog == null) {
                    hintDialog = new BnHintDialog(context);
                }
                CharSequence message = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
                String close = "";
                String ok = "";
                if (!TextUtils.isEmpty(info.message)) {
                    message = info.message;
                }
                if (!TextUtils.isEmpty(info.leftButton)) {
                    close = info.leftButton;
                }
                if (!TextUtils.isEmpty(info.rightButton)) {
                    ok = info.rightButton;
                }
                if (!TextUtils.isEmpty(ok)) {
                    hintDialog.setData(message, close, ok);
                } else {
                    hintDialog.setData(message, close);
                }
                // The buttons route back through ClickListener, which reads the currentLevel and
                // pendingInfo set on this path.
                hintDialog.setOnClickListener(new ClickListener(this));
                // The state is set before show, so a handleVerify call made while the hint is up
                // takes the hint-state branch.
                state = HINT_ACTIVE;
                pendingInfo = info;
                hintDialog.show();
                return;
            } else if (action == EXIT_ACTION) {
                // 弹出实名框
                showVerifyFragment(info, level);
                return;
            }
        }
        return;
    }

    /**
     * Does the same replacement as handleVerify's hint-state action 2: it closes the hint, keeps
     * the higher of the two levels and opens the verify dialog.
     */
    private void restartVerify(VerifyNameOptions info, int level) { // 移除当前的弹框，重新弹实名框
        resetDialogs();
        if (level >= this.currentLevel) {
            currentLevel = level;
        }
        showVerifyFragment(info, currentLevel);
    }

    /**
     * Matches handleVerify's idle action-1 path but leaves currentLevel as it is, and
     * ClickListener then passes that value on.
     */
    private void showVerifyHint(final VerifyNameOptions info) {
        if (hintDialog == null) {
            hintDialog = new BnHintDialog(context);
        }
        CharSequence message = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
        String close = "";
        String ok = "";
        if (!TextUtils.isEmpty(info.message)) {
            message = info.message;
        }
        if (!TextUtils.isEmpty(info.leftButton)) {
            close = info.leftButton;
        }
        if (!TextUtils.isEmpty(info.rightButton)) {
            ok = info.rightButton;
        }
        if (!TextUtils.isEmpty(ok)) {
            hintDialog.setData(message, close, ok);
        } else {
            hintDialog.setData(message, close);
        }
        hintDialog.setOnClickListener(new ClickListener(this));
        state = HINT_ACTIVE;
        pendingInfo = info;
        hintDialog.show();
    }

    /**
     * Matches handleVerify's hint-state action-1 update, including its cancel-text default,
     * without touching currentLevel or pendingInfo.
     */
    private void updateHintData(VerifyNameOptions info) {
        CharSequence message = "";
        String close = "取消";
        String ok = "";
        if (hintDialog == null) {
            // 需要初始化新的实名提示弹框
            hintDialog = new BnHintDialog(info.context);
            message = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
        }
        if (!TextUtils.isEmpty(info.message)) {
            message = info.message;
        }
        if (!TextUtils.isEmpty(info.leftButton)) {
            close = info.leftButton;
        }
        if (!TextUtils.isEmpty(info.rightButton)) {
            ok = info.rightButton;
        }
        if (!TextUtils.isEmpty(ok)) {
            hintDialog.setData(message, close, ok);
        } else {
            hintDialog.setData(message, close);
        }
    }

    /**
     * Closes and drops only the hint dialog; the verify fragment, currentLevel and pendingInfo
     * stay, so ClickListener's left button and onOtherVerified clear the level themselves.
     */
    final void resetDialogs() {
        state = NULL_ATCTION;
        if (hintDialog != null && hintDialog.isShow()) {
            hintDialog.dissmiss();
        }
        // Dropping the reference makes the next hint request build a new dialog.
        hintDialog = null;
    }

    public VerifyNameManager2(Context context) {
        this.context = context;
    }

    final void showVerifyFragment(VerifyNameOptions info, int level) {
        // The fragment is reused while it is held and recreated after a dismiss or onOtherVerified
        // sets it to null.
        if (verifyDialog == null) {
            verifyDialog = VerifyNameDialogFragment.newInstance();
        }
        // An already added fragment makes this call do nothing, so neither text nor level is
        // applied; handleVerify's verify-state branch updates it instead.
        if (!verifyDialog.isAdded()) {
            String title = "下次再说";
            // The default cancel title depends on whether the level is 2, and a non-empty
            // info.title overrides either default.
            if (level == 2) {
                // 强制验证，玩家去主动验证，游戏退出
                // 修改title，变成  “退出游戏”
                title = "退出游戏";
            }
            CharSequence msg = "";
            if (!TextUtils.isEmpty(info.message)) {
                msg = info.message;
            }
            if (!TextUtils.isEmpty(info.title)) {
                title = info.title;
            }
            verifyDialog.setTitle(title);
            if (!TextUtils.isEmpty(msg)) {
                verifyDialog.storeMessage(msg);
            }
            if (level == EXIT_ACTION) {
                // 高优强制验证，弹窗不可以取消
                verifyDialog.setCancelableByBack(false);
            } else {
                verifyDialog.setCancelableByBack(true);
            }
            verifyDialog.setDismissListener(new OnVerifynameDismissListener() {
                @Override
                public final void dismiss(int result) {
                    // onOtherVerified resets state to idle before closing the dialog, so a dismiss
                    // it triggers fires no callback. Any result other than 1 is reported as
                    // onExit at the exit level and as onVerifyCancel otherwise.
                    if (state == NULL_ATCTION) {
                        // 其它地方实名成功，实名弹框已被关闭，无需回调验证成功和验证取消
                    } else {
                        if (result == 1) {
                            //验证成功
                            if (callback != null) {
                                callback.onVerifySuccess();
                            }
                        } else {
                            // 取消或点击关闭按钮
                            if (callback != null) {
                                if (currentLevel == EXIT_ACTION) {
                                    callback.onExit();
                                } else {
                                    callback.onVerifyCancel();
                                }
                            }
                        }
                    }
                    // Whatever the result, the manager returns to idle and drops the fragment, so
                    // the next request starts at level 0 with a new fragment.
                    state = NULL_ATCTION;
                    currentLevel = 0;
                    pendingInfo = null;
                    verifyDialog = null;
                }
            });
            // Only an Activity context can show the fragment. Otherwise nothing appears and the
            // state is unchanged, so after the resetDialogs in the hint-state path the manager
            // stays idle.
            if (info.context instanceof Activity) {
                state = VERIFY_ACTIVE;
                pendingInfo = info;
                verifyDialog.show(((Activity) info.context).getFragmentManager(), "verifi_name_dialog");
            }
        }
    }

    /**
     * Does the same in-place update as handleVerify's verify-state branch, without recording
     * currentLevel or pendingInfo.
     */
    private void updateVerifyFragment(VerifyNameOptions info, int level) {
        if (verifyDialog == null) {
            showVerifyFragment(info, level);
        } else {
            String title = "下次再说";
            if (level == 2) {
                // 强制验证，玩家去主动验证，游戏退出
                // 修改title，变成  “退出游戏”
                title = "退出游戏";
            }
            CharSequence msg = "";
            if (!TextUtils.isEmpty(info.message)) {
                msg = info.message;
            }
            if (!TextUtils.isEmpty(info.title)) {
                title = info.title;
            }
            verifyDialog.updateTitle(title);
            if (!TextUtils.isEmpty(msg)) {
                verifyDialog.setMessage(msg);
            }
            if (level == 2) {
                // 高优强制验证，弹窗不可以取消
                verifyDialog.setCancelableByBack(false);
            } else {
                verifyDialog.setCancelableByBack(true);
            }
        }
    }

    /**
     * 其他地方实名认证成功
     * 即通知当前弹框管理器关闭弹框
     */
    public final void onOtherVerified() {
        BnLog.d("BnRnDialogManager", "其它地方实名认证成功，通知弹框管理器关闭弹框");
        resetDialogs();
        currentLevel = 0;
        pendingInfo = null;
        // The reference is also cleared here, so the next request creates a new fragment even
        // before any dismiss runs.
        if (verifyDialog != null) {
            verifyDialog.onClose();
            verifyDialog = null;
        }
    }

    /**
     * A null callback is allowed, because every place that calls it checks for null first.
     */
    public final void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    /**
     * onVerifySuccess fires for dismiss result 1; onExit fires for the hint's left button or for a
     * non-success dismiss at level 2; onVerifyCancel fires for any other non-success dismiss.
     */
    public interface VerifyCallback {

        /**
         * 验证成功回调
         */
        void onVerifySuccess();

        /**
         * 稍候验证回调
         */
        void onVerifyCancel();

        /**
         * 退出游戏回调
         */
        void onExit();
    }
}
