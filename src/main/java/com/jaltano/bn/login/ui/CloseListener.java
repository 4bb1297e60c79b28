/*
 * Passes a tap on the dialog's close icon to the dialog's onClose, keeping no state of its own.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

final class CloseListener implements android.view.View.OnClickListener {
    private LoginAgreementDialog host;

    CloseListener(LoginAgreementDialog loginAgreementDialog) {
        this.host = loginAgreementDialog;
    }

    @Override
    public final void onClick(View v) {
        host.onClose();
    }
}
