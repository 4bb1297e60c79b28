package com.jaltano.bn.login.ui;

import android.view.View;

/**
 * 新用户：打开登录主页
 */
final class RegisterClickListener implements View.OnClickListener {

    private UserLoginFragment owner;

    RegisterClickListener(UserLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Hands off to the owner, which decides how the main login page opens.
        owner.showMainLogin();
    }

}
