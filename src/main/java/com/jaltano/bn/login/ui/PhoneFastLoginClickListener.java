/*
 * Fast-login entry on the phone page: calls loginFromFast on the shared controller, or shows a
 * retry toast when the page has no controller yet.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

import com.jaltano.sdk.utils.ToastUtils;

final class PhoneFastLoginClickListener implements View.OnClickListener {

    private PhoneLoginFragment owner;

    PhoneFastLoginClickListener(PhoneLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.loginController != null){
            owner.loginController.loginFromFast();
        }else {
            ToastUtils.show("系统操作失败，请退出后重试");
        }
    }

}
