/*
 * Switches the agreement dialog to its child-privacy tab (index 2) on tap, refreshing only when
 * another tab is currently shown.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

/**
 * 儿童隐私
 */
final class ChildTabListener implements android.view.View.OnClickListener {
    private LoginAgreementDialog host;

    ChildTabListener(LoginAgreementDialog loginAgreementDialog) {
        this.host = loginAgreementDialog;
    }

    @Override
    public final void onClick(View v) {

        if (host.selectedTab != 2) {
            host.selectedTab = 2;
            host.refreshContent();
        }
    }

}
