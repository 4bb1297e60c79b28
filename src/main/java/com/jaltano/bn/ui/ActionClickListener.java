/*
 * Hides the real-name fragment's keyboard and, when a result listener is present, reports
 * cancellation; with no listener the click only hides the keyboard.
 */
package com.jaltano.bn.ui;

import android.view.View;

/**
 * 弹窗模式下的按钮（下次再说、退出游戏等），结果为取消
 */
final class ActionClickListener implements View.OnClickListener {
    private VerifyNameFragment fragment;

    ActionClickListener(VerifyNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.hideKeyboard();
        if (fragment.resultListener != null) {
            fragment.resultListener.onCancelled();
        }
    }
}
