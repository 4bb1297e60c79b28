/*
 * Toggles the fragment's hint text: a visible hint becomes gone, and an invisible or gone hint
 * becomes visible, so INVISIBLE is treated the same as GONE.
 */
package com.jaltano.bn.ui;

import android.view.View;

/**
 * 显示或收起帮助说明
 */
final class HelpClickListener implements View.OnClickListener {
    private VerifyNameFragment fragment;

    HelpClickListener(VerifyNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.hintText.getVisibility() == View.VISIBLE) {
            fragment.hintText.setVisibility(View.GONE);
        } else {
            fragment.hintText.setVisibility(View.VISIBLE);
        }
    }
}
