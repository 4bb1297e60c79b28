/*
 * Keeps one minor-protection hint dialog on screen and ranks requests by requestCode, used as a
 * level. show drops requests with no callback, with level 0, or with a level not above the highest
 * accepted so far. It stores the rest as pending, then opens a new dialog or rewrites the open one
 * when the level rises. Either button resets both levels, dismisses the dialog and calls onConfirm
 * on the request stored last. getInstance lazily creates and returns one shared instance.
 */
package com.jaltano.bn.verifyname;

import android.text.TextUtils;

import com.jaltano.bn.verifyname.entity.VerifyRequest;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.ToastUtils;

/**
 * 未成年人保护的dialog控制
 * 低等级相同提示框不会进行显示；
 * 低等级提示框不会覆盖高等级提示框
 */
public class ChildProtectDialogManager {
    /**
     * 0 means no dialog is open; otherwise it is the requestCode of the dialog on screen. It is
     * only set after maxLevel takes the same value, so it never exceeds maxLevel.
     */
    private volatile int currentLevel = 0; //当前显示的提示框等级
    private BnHintDialog hintDialog;
    private VerifyRequest pendingData;
    /**
     * Highest requestCode accepted since the last reset; a request must be above it to have any
     * effect. Example: after 2 is shown, another 2 is dropped and 3 is accepted.
     */
    private int maxLevel; //已显示过的最大等级

    private static volatile ChildProtectDialogManager instance;

    /**
     * Double-checked locking: the volatile field lets a thread that skips the lock still see a
     * fully built instance.
     */
    public static ChildProtectDialogManager getInstance() {
        if (instance == null) {
            synchronized (ChildProtectDialogManager.class) {
                if (instance == null) {
                    instance = new ChildProtectDialogManager();
                }
            }
        }
        return instance;
    }

    private static void log(String msg) {
        BnLog.d("ChildProtectDialogManager", msg);
    }

    /**
     * 进入SDK的未成年人保护提示框执行方法
     */
    public final void show(VerifyRequest data) {
        if (data.callback == null) {
            log("show dialog error, data is null");
            return;
        }
        // Level 0 is reserved for the idle state, so such a request is answered at once with an
        // error toast and onConfirm, leaving all state untouched.
        if (data.requestCode == 0) {
            log("show error , the htype is null");
            ToastUtils.show("未成年人保护提示框错误");
            data.callback.onConfirm();
            return;
        }
        // Such requests return after only a log line, and their callback is never invoked.
        if(data.requestCode <= maxLevel){
            log("show error , the level less than new level");
            return;
        }
        maxLevel = data.requestCode;
        pendingData = data;
        // requestCode already exceeds maxLevel, which is never below currentLevel, so an open
        // dialog always takes the cover branch.
        if(currentLevel==0){ //如果当前还没有提示框
            currentLevel = data.requestCode;
            showHintDialog(false,data);
        }else if(data.requestCode > currentLevel){
            currentLevel = data.requestCode;
            showHintDialog(true,data);
        }
    }

    /**
     * 根据等级显示对应的等级弹窗
     *
     * @param data
     */
    private void showDialogByLevel(VerifyRequest data) {
        if (currentLevel == 0) {
            currentLevel = data.requestCode;
            showHintDialog(false,data);
        } else if (data.requestCode > currentLevel) { //如果等级升高，则覆盖当前弹窗
            currentLevel = data.requestCode;
            showHintDialog(true,data);
        }

    }

    /**
     * 显示提示框
     * */
    private void showHintDialog(boolean isCover,VerifyRequest data){
        // The cover branch only rewrites the texts of the dialog already open; it neither calls
        // show nor sets a new click listener, so the first request's handlers stay in force.
        if(isCover){
            CharSequence contentHint = "";
            String leftHint = "取消";
            if(hintDialog == null){
                hintDialog = new BnHintDialog(data.context);
                // The default notice is used only when the dialog is created here; on an existing
                // dialog an empty title leaves contentHint empty, and the update stops at the
                // check below, keeping the old text.
                contentHint = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
            }
            //标题
            if (!TextUtils.isEmpty(data.title)) {
                contentHint = data.title;
            }
            //leftHint
            if (!TextUtils.isEmpty(data.realName)) {
                leftHint = data.realName;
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
                hintDialog.setData(contentHint,leftHint,rightHint);
            } else {
                hintDialog.setData(contentHint,leftHint);
            }

        }else{
            if(hintDialog == null){
                hintDialog = new BnHintDialog(data.context);
            }
            CharSequence contentHint = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
            String leftHint = "";
            if (!TextUtils.isEmpty(data.title)) {
                contentHint = data.title;
            }
            //leftHint
            if (!TextUtils.isEmpty(data.realName)) {
                leftHint = data.realName;
            }
            //rightHint
            String rightHint = "";
            if (TextUtils.isEmpty(rightHint)) {
                rightHint = "";
            }
            if (!TextUtils.isEmpty(rightHint)) {
                hintDialog.setData(contentHint,leftHint,rightHint);
            } else {
                hintDialog.setData(contentHint,leftHint);
            }
            hintDialog.setOnClickListener(new BnHintDialog.OnClickListener() {
                @Override
                public void clickLeft() {
                    // Both buttons do the same: clear both levels and the dialog, then confirm the
                    // pending request, so the next show starts from idle.
                    reset();
                    clearPendingData();
                }

                @Override
                public void clickRight() {
                    reset();
                    clearPendingData();
                }
            });
            hintDialog.show();
        }
    }

    /**
     * 重置当前数据
     */
    private void reset() {
        currentLevel = 0;
        // Zeroing maxLevel lets lower levels show again after the user has closed a dialog.
        maxLevel = 0;
        dismissDialog();
    }

    /**
     * 回调并清除pendingData数据
     */
    private void clearPendingData() {
        if(pendingData!=null){
            pendingData.callback.onConfirm();
        }
        pendingData = null;
    }


    /**
     * 未成年人保护提示框的回调接口
     */
    public interface ChildProtectListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * 隐藏dialog
     */
    private void dismissDialog() {
        if (hintDialog != null) {
            hintDialog.dissmiss();
            hintDialog = null;
        }
    }
}
