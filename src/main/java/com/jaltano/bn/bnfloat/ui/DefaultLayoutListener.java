/*
 * Adapts the default user layout to FloatDetailsDialogFragment: close calls onClose, and logout
 * also reports its status to the fragment's listener.
 */
package com.jaltano.bn.bnfloat.ui;

import com.jaltano.bn.bnfloat.widget.FloatUserDefaultLayout;

/**
 * 常规Layout
 */

final class DefaultLayoutListener implements FloatUserDefaultLayout.OnActionListener {
    DefaultLayoutListener(FloatDetailsDialogFragment owner) {
        this.owner = owner;
    }

    private FloatDetailsDialogFragment owner;

    @Override
    public final void loginOut(String status) {
        // The panel is closed before the listener hears of the logout. A null listener makes
        // logout only close.
        close();
        if(owner.listener != null) {
            owner.listener.onLogout(status);
        }
    }

    @Override
    public final void close() {
        owner.onClose();
    }
}
