/*
 * Forwards every click on the submit button to the fragment's submit, which validates the inputs
 * and starts verification.
 */
package com.jaltano.bn.ui;

import android.view.View;

/**
 * 处理提交的点击事件
 */
final class SubmitClickListener implements View.OnClickListener{
    private VerifyNameFragment fragment;
    SubmitClickListener(VerifyNameFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View v) {
        fragment.submit();
    }
}
