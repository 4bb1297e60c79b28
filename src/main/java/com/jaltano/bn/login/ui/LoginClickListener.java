/*
 * Handles the enter button: if an account is selected, it asks the fragment's controller to save
 * that login; if none is, it logs a warning and falls back to the main login screen.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

import com.jaltano.sdk.statistics.BnLog;

final class LoginClickListener implements android.view.View.OnClickListener {
    private UserLoginFragment host;

    LoginClickListener(UserLoginFragment userLoginFragment) {
        this.host = userLoginFragment;
    }

    @Override
    public final void onClick(View v) {
        if (host.selectedEntity != null) {
            host.controller.saveLogin(host.selectedEntity);
        } else {
            BnLog.w("UserLoginFragment", "mSqlDataEntity = null , can not save login ");
            host.showMainLogin();
        }
    }
}
