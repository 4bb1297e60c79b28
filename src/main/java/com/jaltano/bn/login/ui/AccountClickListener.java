/*
 * Click handler that closes the login screen through the owning fragment's login controller, which
 * it reads at click time.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

/**
 * 关闭登录界面
 */
final class AccountClickListener implements View.OnClickListener {

    private MainLoginFragment owner;

    AccountClickListener(MainLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.loginController.close();
    }

}
