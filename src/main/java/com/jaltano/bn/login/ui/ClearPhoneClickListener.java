/*
 * Empties the phone field of the owning phone-login fragment when clicked, reading the field at
 * click time.
 */
package com.jaltano.bn.login.ui;

import android.view.View;

/**
 * 清空手机号
 */
final class ClearPhoneClickListener implements View.OnClickListener {

    private PhoneLoginFragment owner;

    ClearPhoneClickListener(PhoneLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.phoneInput.setText("");
    }

}
