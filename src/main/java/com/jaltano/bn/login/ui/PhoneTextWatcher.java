package com.jaltano.bn.login.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 手机号有内容时显示清除按钮
 */
final class PhoneTextWatcher implements TextWatcher {

    private PhoneLoginFragment owner;

    PhoneTextWatcher(PhoneLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (owner.phoneInput.getText().length() > 0) {
            owner.clearPhoneIcon.setVisibility(View.VISIBLE);
        } else {
            owner.clearPhoneIcon.setVisibility(View.GONE);
        }
    }
}
