/*
 * Username entry on the phone page: asks the controller to show username_login from phone_login
 * with button type 0, the value the dialog treats as opening a page, or shows a retry toast
 * without a controller.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

import com.jaltano.sdk.utils.ToastUtils;

final class PhoneUsernameLoginClickListener implements View.OnClickListener {

    private PhoneLoginFragment owner;

    PhoneUsernameLoginClickListener(PhoneLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.loginController != null){
            owner.loginController.showFragment("phone_login", "username_login", 0);
        }else {
            ToastUtils.show("系统操作失败，请退出后重试");
        }
    }

}
