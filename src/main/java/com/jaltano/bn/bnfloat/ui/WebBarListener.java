/*
 * Maps the web bar's close to the fragment's onClose and its reload to loadCurrentUrl. The reload
 * skips the loaded check and timeout that DelayedReloadTask adds.
 */
package com.jaltano.bn.bnfloat.ui;

import com.jaltano.sdk.ui.widget.BnBarWebView;

/**
 * webBar，reload
 */

final class WebBarListener implements BnBarWebView.OnAcitonListener {
    WebBarListener(FloatDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }

    private FloatDetailsDialogFragment fragment;


    @Override
    public final void close() {
        fragment.onClose();
    }

    @Override
    public final void reload() {
        fragment.loadCurrentUrl();
    }
}
