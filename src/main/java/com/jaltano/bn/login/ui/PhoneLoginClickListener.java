/*
 * Asks the owner's login controller to switch from the main_login page to phone_login, passing 0
 * as the last argument.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

/**
 * 打开手机号登录
 */
final class PhoneLoginClickListener implements View.OnClickListener {

    private MainLoginFragment owner;

    PhoneLoginClickListener(MainLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.loginController.showFragment("main_login", "phone_login", 0);
    }

}
