/*
 * Back icon on the phone page: asks the controller to show main_login from phone_login with button
 * type 1, or shows a retry toast when no controller is set.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

import com.jaltano.sdk.utils.ToastUtils;

final class PhoneBackClickListener implements View.OnClickListener {

    private PhoneLoginFragment owner;

    PhoneBackClickListener(PhoneLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.loginController != null){
            owner.loginController.showFragment("phone_login", "main_login", 1);
        }else {
            ToastUtils.show("系统操作失败，请退出后重试");
        }
    }

}
