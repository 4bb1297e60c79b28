/*
 * After each edit, sets a clear button's visibility from the length of its input's text: visible
 * for one or more characters, gone when the field is empty.
 */
package com.jaltano.bn.login.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框有内容时显示清除按钮
 */
class ClearIconWatcher implements TextWatcher {
    private EditText input;
    private ImageView clearIcon;

    ClearIconWatcher(EditText input, ImageView clearIcon) {
        this.input = input;
        this.clearIcon = clearIcon;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs only on edits, so until the first change the icon keeps whatever visibility
        // the layout gives it.
        if (input.getText().length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
    }
}
