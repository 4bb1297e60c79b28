/*
 * Close icon on the phone page: closes the login flow through the shared controller, or shows a
 * retry toast when no controller has been set.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

import com.jaltano.sdk.utils.ToastUtils;

final class PhoneCloseClickListener implements View.OnClickListener {

    private PhoneLoginFragment owner;

    PhoneCloseClickListener(PhoneLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.loginController != null){
            owner.loginController.close();
        }else {
            ToastUtils.show("系统操作失败，请退出后重试");
        }
    }

}
