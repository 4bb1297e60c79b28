/*
 * Routes the dialog's back key into LoginDialogFragment's page navigation, acting only on key-down
 * and only once a page is shown.
 */
package com.jaltano.bn.login.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LoginDialogKeyListener implements DialogInterface.OnKeyListener {

    private LoginDialogFragment owner;

    LoginDialogKeyListener(LoginDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && owner.currentFragment != null) {
            // The page may consume back itself; otherwise showFragment(null, 1) goes back one
            // page. Both paths return true, which consumes the key.
            if (owner.currentFragment.getInterceptKey(keyCode, event)){
                return true;
            }
            owner.showFragment(null, 1);
            return true;
        }
        return false;
    }
}
