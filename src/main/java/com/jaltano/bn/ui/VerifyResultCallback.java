/*
 * Handles the verify-name response. It dismisses the loading dialog on every status, and on status
 * 1 copies the returned name and ID into the fragment's cached account info before refreshing it
 * from the server.
 */
package com.jaltano.bn.ui;

import com.jaltano.bn.model.UserInfoModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnLoadingDialog;
import com.jaltano.sdk.utils.ToastUtils;

final class VerifyResultCallback implements UserInfoModel.VerifiNameCallBack {
    private VerifyNameFragment fragment;
    VerifyResultCallback(VerifyNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void finish(int status, String msg, String real_name, String real_id) {
        BnLog.d("VerifiNameFragment", "verfi name result: " + status + "   " + msg);
        BnLoadingDialog.getInstance().dismiss();
        // Any status other than 1 counts as failure: the server message is shown and the result
        // listener gets 2, in either mode.
        if (status == 1) {
            if (fragment.accountInfo != null) {
                fragment.accountInfo.real_name = real_name;
                fragment.accountInfo.real_id = real_id;
            }

            fragment.refreshAccountInfo();
        } else {
            ToastUtils.showMix("实名认证失败", msg);
            if (fragment.resultListener != null) {
                fragment.resultListener.onResult(2);
            }
        }
    }
}
