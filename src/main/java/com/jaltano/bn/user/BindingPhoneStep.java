/*
 * Queued post-login task that decides whether to prompt the user to bind a phone number. Each path
 * that does not show the prompt runs the next queued task itself; the path that shows the prompt
 * leaves that to BindingPhoneDialogListener.
 */
package com.jaltano.bn.user;

import android.text.TextUtils;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.utils.BindingPhoneHintHelper;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;

final class BindingPhoneStep implements UserInfoManager.CallbackQueue.Task {

    private UserInfoCallback owner;

    BindingPhoneStep(UserInfoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UserInfoManager manager = owner.manager;

        BnLog.d("UserInfoManager", "will bindingPhone after loginRsp");

        // A BN_OPEN_TIMER manifest flag set to true skips the prompt entirely.
        if (UserInfoManager.isTimerEnabled()) {
            UserInfoManager.CallbackQueue.runLast();
            return;
        }
        if (LoginSDK.getInstance().getLoginData() == null || TextUtils.isEmpty(LoginSDK.getInstance().getLoginData().username)) {
            BnLog.w("BnPlatformSdk", "the username is null");
            UserInfoManager.CallbackQueue.runLast();
            return;
        }

        // The prompt is considered only when there is no account info or its tel_num is empty. An
        // account that already has a number instead has its hint record cleared for this username.
        if (BnSdkData.getInstance().getAccountInfo() == null || TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().tel_num)) {

            BnLog.d("BnPlatformSdk", "binding phone will show");

            boolean hintAgain = BindingPhoneHintHelper.isBindingPhone(LoginSDK.getInstance().getLoginData().username);
            // Skips when the login HTTP result type is 1 or the helper reports no prompt for this
            // username. For example, type 0 with hintAgain true goes on to show the prompt.
            if (BnSdkStateManager.getInstance().getLoginHttpResultType() == 1 || !hintAgain) {
                UserInfoManager.CallbackQueue.runLast();
                return;
            }
            final BnHintDialog hintDialog = new BnHintDialog(BnSdkStateManager.getInstance().loginContext);
            hintDialog.setData("当前账号未绑定手机，为了您的账号安全，请及时进行绑定。", "下次再说", "立即绑定");

            hintDialog.setOnClickListener(new BindingPhoneDialogListener(manager, hintDialog));
            hintDialog.show();
        } else {
            if (LoginSDK.getInstance().getLoginData() != null && !TextUtils.isEmpty(LoginSDK.getInstance().getLoginData().username)) {
                BindingPhoneHintHelper.clear(LoginSDK.getInstance().getLoginData().username);
            }
            UserInfoManager.CallbackQueue.runLast();
        }
    }
}
