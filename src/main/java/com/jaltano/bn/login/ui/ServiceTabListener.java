/*
 * Selects the service-agreement tab (index 0) on tap and refreshes the dialog, and does nothing
 * when that tab is already shown.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

/**
 * 服务协议内部的点击监听器
 */

final class ServiceTabListener implements android.view.View.OnClickListener {
    private LoginAgreementDialog host;

    ServiceTabListener(LoginAgreementDialog loginAgreementDialog) {
        host = loginAgreementDialog;
    }

    @Override
    public final void onClick(View v) {
        ///用户协议
        if (host.selectedTab != 0) {
            host.selectedTab = 0;
            host.refreshContent();
        }
    }
}
