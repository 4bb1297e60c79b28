/*
 * Forwards the custom-service layout's close action to the owning fragment's onClose.
 */
package com.jaltano.bn.bnfloat.ui;

import com.jaltano.bn.bnfloat.widget.FloatCusserDefaultLayout;

/**
 * Kefulayout监听
 */

final class CusserLayoutListener implements FloatCusserDefaultLayout.OnActionListener {
    CusserLayoutListener(FloatDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }
    private FloatDetailsDialogFragment fragment;

    @Override
    public final void close() {
        fragment.onClose();
    }
}
