/*
 * Handles the two buttons of the bind-phone prompt, and both close the prompt first. The left
 * button passes the current login username to BindingPhoneHintHelper.setIsHintAgain and then runs
 * the next queued post-login task. The right button opens the bind-phone dialog, and that dialog's
 * dismiss listener resumes the queue later.
 */
package com.jaltano.bn.user;

import android.app.Activity;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.ui.BindPhoneDialog;
import com.jaltano.bn.utils.BindingPhoneHintHelper;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;

final class BindingPhoneDialogListener implements BnHintDialog.OnClickListener {

    private UserInfoManager owner;

    private BnHintDialog dialog;

    BindingPhoneDialogListener(UserInfoManager owner, BnHintDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void clickLeft() {
        dialog.dissmiss();
        //下次再说
        BindingPhoneHintHelper.setIsHintAgain(LoginSDK.getInstance().getLoginData().username);
        UserInfoManager.CallbackQueue.runLast();
    }

    @Override
    public void clickRight() {
        dialog.dissmiss();
        showBindingPhoneDialog();
    }

    private void showBindingPhoneDialog() {
        BnLog.d("UserInfoManager", "show binding phone dialog");

        BindPhoneDialog bindingPhoneDialog = BindPhoneDialog.newInstance();
        if (!bindingPhoneDialog.isAdded()) {
            bindingPhoneDialog.setDismissListener(new BindingPhoneDismissListener(owner));
            // loginContext must be an Activity here or the cast fails. The owner is passed on so
            // the dismiss listener can continue the flow.
            bindingPhoneDialog.show(((Activity) BnSdkStateManager.getInstance().loginContext).getFragmentManager(),
                    "bingding_phone_dialog");
        }
    }
}
