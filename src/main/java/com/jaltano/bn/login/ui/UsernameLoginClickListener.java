/*
 * Asks the owner's login controller to switch from main_login to the username_login page, passing
 * 0 as the last argument.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

/**
 * 打开账号登录
 */
final class UsernameLoginClickListener implements View.OnClickListener {

    private MainLoginFragment owner;

    UsernameLoginClickListener(MainLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.loginController.showFragment("main_login", "username_login", 0);
    }

}
