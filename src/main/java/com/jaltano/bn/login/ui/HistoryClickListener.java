/*
 * Asks the owner's login controller to switch from the main_login page to the user_login account
 * list, passing 1 as the last argument.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

/**
 * 返回本地账号列表
 */
final class HistoryClickListener implements View.OnClickListener {

    private MainLoginFragment owner;

    HistoryClickListener(MainLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.loginController.showFragment("main_login", "user_login", 1);
    }

}
