/*
 * Hides the keyboard, then in mode 0 asks the fragment's back handler to return to the previous
 * page; in any other mode it reports cancellation to the result listener. If the chosen target is
 * null, nothing more happens.
 */
package com.jaltano.bn.ui;

import android.view.View;

/**
 * 关闭：mode 0返回上一界面，其它模式结果为取消
 */
final class CloseClickListener implements View.OnClickListener {
    private VerifyNameFragment fragment;

    CloseClickListener(VerifyNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.hideKeyboard();
        if (fragment.mode == 0) {
            if (fragment.backIntent != null) {
                fragment.backIntent.back();
            }
        } else if (fragment.resultListener != null) {
            fragment.resultListener.onCancelled();
        }
    }
}
