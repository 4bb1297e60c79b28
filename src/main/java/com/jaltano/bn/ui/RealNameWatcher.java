/*
 * Hides the real-name fragment's warning text after every edit to the name field, so a shown error
 * disappears as soon as the input changes.
 */
package com.jaltano.bn.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 修改姓名时收起错误提示
 */
final class RealNameWatcher implements TextWatcher {
    private VerifyNameFragment fragment;

    RealNameWatcher(VerifyNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for any change, including clearing the field, and never shows the warning again by
        // itself.
        fragment.warningText.setVisibility(View.GONE);
    }
}
