/*
 * Coordinates two real-name dialogs, a BnHintDialog prompt and a VerifyNameDialogFragment form,
 * ranked by DialogConfig.styleRes used as a level. checkAndShow drops level 0 and the state where
 * both tracked levels are nonzero. dispatchData then sends negative levels to the hint path and
 * positive ones to the form path. lastLevel follows the form on screen and pendingLevel the hint,
 * and closing either dialog sets its level back to 0. The hint's right button turns its config
 * into a level-0 form request; closing the form reports through notifyDismissed or notifyCancelled
 * after clearing currentData.
 */
package com.jaltano.bn.verifyname;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.jaltano.bn.ui.VerifyNameDialogFragment;
import com.jaltano.bn.verifyname.entity.DialogConfig;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.OnVerifynameDismissListener;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public final class VerifyNameDialogManager {

    /**
     * Config of the dialog last shown; the hint's right-button handler reads it, so showHintDialog
     * sets it before building any listener.
     */
    private DialogConfig currentData; //当前的数据
    private BnHintDialog hintDialog;
    private volatile int lastLevel = 0; //当前的用户等级
    /**
     * Level of a hint that a form request may replace; dismissHintDialog sets it back to 0.
     */
    private volatile int pendingLevel = 0; //当前即将显示的等级
    private VerifyNameDialogFragment verifyDialog;
    private List<VerifyNameListener> listeners = new ArrayList<>();

    //接口回调dialog的关闭状态
    private VerifyNameManager2.VerifyCallback dismissCallback;

    private static void log(String msg) {
        BnLog.d("VerifyNameDialogManager", msg);
    }

    private void addListener(VerifyNameListener listener) {
        // Recreates the list if it is null before adding.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    private void removeListener(VerifyNameListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private static boolean isEnabled() {
        return true;
    }

    /**
     * 进入SDK的实名认证框执行方法
     */
    private synchronized void dispatchData(DialogConfig data) {
        // Example: styleRes -1 goes to handleLevel and 2 to handleNewLevel; 0 never arrives
        // through checkAndShow. Like the two handlers and showHintDialog, this method is
        // synchronized on the manager, so their level reads and writes run one call at a time.
        if (data.styleRes < 0) {
            handleLevel(data);
        } else {
            handleNewLevel(data);
        }
    }

    /**
     * 根据等级进行处理实名认证弹窗
     *
     * @param data
     */
    private synchronized void handleNewLevel(DialogConfig data) {
        // Example: from idle, level 1 opens a new form and sets lastLevel to 1. A later 2 raises
        // lastLevel and updates that form in place, and another 2 is ignored. With a hint pending
        // at level p, requests below p are dropped, and the rest close the hint before opening the
        // form.
        if (lastLevel == 0 && pendingLevel == 0) {
            lastLevel = data.styleRes;
            showVerifyDialog(false, data);
        } else if (pendingLevel > 0) {
            if (data.styleRes < pendingLevel) {
                return;
            }
            dismissHintDialog();
            //更新当前的弹窗等级
            lastLevel = data.styleRes;
            showVerifyDialog(false, data);
        } else if (lastLevel > 0) {
            if (data.styleRes > lastLevel) {
                lastLevel = data.styleRes;
                showVerifyDialog(true, data);
            }
        }
    }

    /**
     * 根据等级显示对应的等级弹窗
     *
     * @param data
     */
    private synchronized void handleLevel(DialogConfig data) {
        // From the idle state, a negative-level request opens the hint as a fresh dialog, not as a
        // cover.
        if (lastLevel == 0 && pendingLevel == 0) {
            pendingLevel = 0;
            showHintDialog(false, data);
        } else if (pendingLevel > 0) {
            if (pendingLevel <= 0) {
                pendingLevel = 0;
                showHintDialog(true, data);
            }
        } else if (lastLevel > 0) {
            if (lastLevel < 0) {
                data.styleRes = 0;
                data.iconRes = 0;
                pendingLevel = 0;
                lastLevel = data.styleRes;
                showVerifyDialog(true, data);
            }
        }

    }

    /**
     * 显示提示框
     */
    private synchronized void showHintDialog(boolean isCover, DialogConfig data) {
        // Stored first so the click handlers below act on this config.
        currentData = data;
        if (isCover) {
            String contentHint = "";
            String leftHint = "取消";
            if (hintDialog == null) {
                hintDialog = new BnHintDialog(currentData.context);
                leftHint = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
            }
            //标题
            if (!TextUtils.isEmpty(contentHint)) {
                contentHint = contentHint;
            }
            //leftHint
            if (!TextUtils.isEmpty(leftHint)) {
                leftHint = leftHint;
            }
            //rightHint
            String rightHint = "";
            if (TextUtils.isEmpty(rightHint)) {
                rightHint = "";
            }
            if (TextUtils.isEmpty(contentHint)) {
                log("cover hint dialog show error, contentHint is null");
                return;
            }
            if (!TextUtils.isEmpty(rightHint)) {
                hintDialog.setData(contentHint, leftHint, rightHint);
            } else {
                hintDialog.setData(contentHint, leftHint);
            }

        } else {
            // A fresh hint shows the fixed notice with a blank left label; rightHint is empty, so
            // the two-argument setData is used.
            if (hintDialog == null) {
                hintDialog = new BnHintDialog(currentData.context);
            }
            String contentHint = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
            String leftHint = "";
            if (!TextUtils.isEmpty(contentHint)) {
                contentHint = contentHint;
            }
            //leftHint
            if (!TextUtils.isEmpty(leftHint)) {
                leftHint = leftHint;
            }
            //rightHint
            String rightHint = "";
            if (TextUtils.isEmpty(rightHint)) {
                rightHint = "";
            }

            if (!TextUtils.isEmpty(rightHint)) {
                hintDialog.setData(contentHint, leftHint, rightHint);
            } else {
                hintDialog.setData(contentHint, leftHint);
            }
            hintDialog.setOnClickListener(new BnHintDialog.OnClickListener() {
                @Override
                public void clickLeft() {
                    // Left button: closes the hint, which also clears pendingLevel, then reports
                    // cancellation.
                    dismissHintDialog();
                    notifyCancelled();
                }

                @Override
                public void clickRight() {
                    // Right button: the levels on the manager and on the config are set to 0
                    // before the form opens. The form therefore gets the default left label, and
                    // back-press is not disabled, since 0 is not above 1.
                    lastLevel = 0;
                    currentData.styleRes = lastLevel;
                    currentData.iconRes = 0;
                    Log.v("mmp", "点击结果：" + lastLevel);
                    dismissHintDialog();
                    showVerifyDialog(false, currentData);
                }
            });
            hintDialog.show();
        }
    }


    //=================================设置认证框布局=================================

    private void showVerifyDialog(boolean animation, DialogConfig data) {
        currentData = data;
        // Cover path: an existing form is updated in place, with back-press off above level 1 and
        // on otherwise. Nothing new is shown, and the earlier dismiss listener stays.
        if (animation && verifyDialog != null) {   //已有弹窗时直接更新内容
            String leftHint = "下次再说";
            // Example: styleRes 2 picks the exit-game label, while 1 keeps the default; a
            // non-empty config hint replaces either.
            if (currentData.styleRes > 1) {
                leftHint = "退出游戏";
            }
            //rightHint
            String rightHint = "";

            if (TextUtils.isEmpty(rightHint)) {
                rightHint = "";
            }
            if (!TextUtils.isEmpty(currentData.hint)) {
                leftHint = currentData.hint;
            }
            verifyDialog.updateTitle(leftHint);
            if (!TextUtils.isEmpty(rightHint)) {
                verifyDialog.setMessage(rightHint);
            }
            //等级大于1时不可取消
            if (currentData.styleRes > 1) {
                verifyDialog.setCancelableByBack(false); //设置不可取消
            } else {
                verifyDialog.setCancelableByBack(true);
            }
            return;
        }
        if (verifyDialog == null) {
            verifyDialog = VerifyNameDialogFragment.newInstance();
        }
        // An already-added fragment is left as it is rather than shown a second time.
        if (verifyDialog.isAdded()) { //如果布局已添加到到当前容器
            return;
        }
        String leftHint = "下次再说";
        if (currentData.styleRes > 1) {
            leftHint = "退出游戏";
        }
        //rightHint
        String rightHint = "";

        if (TextUtils.isEmpty(rightHint)) {
            rightHint = "";
        }
        if (!TextUtils.isEmpty(currentData.hint)) {
            leftHint = currentData.hint;
        }
        //布局设置左侧按钮的数据
        verifyDialog.setTitle(leftHint);
        if (!TextUtils.isEmpty(rightHint)) {
            verifyDialog.storeMessage(rightHint);
        }
        //等级大于1时不可取消
        if (currentData.styleRes > 1) {
            // Only levels above 1 reach this call; on lower levels the fragment keeps its own
            // back-press setting.
            verifyDialog.setCancelableByBack(false); //设置不可取消
        }
        verifyDialog.setDismissListener(new OnVerifynameDismissListener() {
            @Override
            public void dismiss(int exitGame) {
                // Closing first sets lastLevel to 0 before the result is reported; exitGame 1
                // counts as dismissed, and any other value as cancelled.
                closeVerifyDialog();
                if (exitGame == 1) {
                    notifyDismissed();
                } else {
                    notifyCancelled();
                }
            }
        });
        // With a non-Activity context nothing is shown, but the fragment, its listener and
        // currentData stay set.
        if (currentData.context instanceof Activity) {
            verifyDialog.show(((Activity) currentData.context).getFragmentManager(), "verifi_name_dialog");
        }
    }

    /**
     * 校验数据后显示实名认证框
     *
     * @param config
     */
    private void checkAndShow(DialogConfig config) {
        // Example: lastLevel 2 with pendingLevel 0 passes on, while both nonzero gives the error
        // toast and stops.
        if (config.styleRes == 0) {
            log("show error , the htype and vntype is null");
            ToastUtils.show("实名认证提示框错误");
            return;
        }
        if (lastLevel != 0 && pendingLevel != 0) { //如果当前已经存在dialog
            ToastUtils.show("实名认证提示框错误");
            return;
        }
        dispatchData(config);
    }

    /**
     * 隐藏dialog
     */
    private void dismissHintDialog() {
        // Errors while dismissing are only logged; pendingLevel is cleared even when no hint
        // exists.
        if (hintDialog != null) {
            try {
                if (hintDialog.isShow()) {
                    hintDialog.dissmiss();
                }
                hintDialog = null;
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        pendingLevel = 0;
    }

    /**
     * 隐藏弹窗
     */
    private void closeVerifyDialog() {
        if (verifyDialog != null) {
            try {
                // onClose runs only if the fragment is cancelable, but the reference is dropped
                // and lastLevel cleared whether it is cancelable or not.
                if (verifyDialog.isCancelable()) {
                    verifyDialog.onClose();
                }
                verifyDialog = null;
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        this.lastLevel = 0;
    }

    /**
     * 实名认证框取消时清除当前数据并遍历回调接口
     */
    private void notifyCancelled() {
        currentData = null;
        Log.v("mmp", "取消实名认证的回调接口数据  " + listeners.size());
        if (listeners != null) {
            List<VerifyNameListener> list = new ArrayList<>();
            list.addAll(listeners);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    list.get(i);
                }
            }
        }
    }

    /**
     * 界面隐藏的结果
     */
    private void notifyDismissed() {
        currentData = null;
        if (listeners != null) {
            List<VerifyNameListener> list = new ArrayList<>();
            list.addAll(listeners);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    list.get(i);
                }
            }
        }
    }

    /**
     * 重置当前数据并关闭所有弹窗
     */
    private void resetAndNotify() {
        // Closes both dialogs, which also returns pendingLevel and lastLevel to 0.
        currentData = null;
        dismissHintDialog();
        closeVerifyDialog();
        if (listeners != null) {
            List<VerifyNameListener> list = new ArrayList<>();
            list.addAll(listeners);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    list.get(i);
                }
            }
        }
    }

    /**
     * 隐藏dialog
     */
    private void dismissHintDialogSilently() {
        // Same teardown as dismissHintDialog, but leaves pendingLevel unchanged.
        if (hintDialog != null) {
            try {
                if (hintDialog.isShow()) {
                    hintDialog.dissmiss();
                }
                hintDialog = null;
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    }

    /**
     * 隐藏弹窗
     */
    private void closeVerifyDialogSilently() {
        // Same teardown as closeVerifyDialog, but leaves lastLevel unchanged.
        if (verifyDialog != null) {
            try {
                if (verifyDialog.isCancelable()) {
                    verifyDialog.onClose();
                }
                verifyDialog = null;
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    }

    //===========================实名认证框的回调接口==========================

    public interface VerifyNameListener {
        void onConfirm();

        void onCancel();
    }

    private void setDismissCallback(VerifyNameManager2.VerifyCallback callback) {
    }
}
