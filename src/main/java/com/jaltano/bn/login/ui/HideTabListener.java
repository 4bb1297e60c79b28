/*
 * Selects the agreement dialog's privacy-protection tab (index 1) on tap; the check skips a
 * refresh that would scroll the shown text back to the top.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

final class HideTabListener implements android.view.View.OnClickListener {
    private LoginAgreementDialog host;

    HideTabListener(LoginAgreementDialog loginAgreementDialog) {
        this.host = loginAgreementDialog;
    }

    @Override
    public final void onClick(View v) {

        if (host.selectedTab != 1) {
            host.selectedTab = 1;
            host.refreshContent();
        }
    }

}
