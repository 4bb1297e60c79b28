/*
 * Click handler for the fast-login entry on MainLoginFragment; each click calls loginFromFast on
 * the owner's shared login controller.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

final class FastLoginClickListener implements View.OnClickListener {

    private MainLoginFragment owner;

    FastLoginClickListener(MainLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.loginController.loginFromFast();
    }

}
