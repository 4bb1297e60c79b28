/*
 * Reuses ClearIconWatcher with the owner's phone field and clear icon, both read once here, so
 * both must already be set when this is built.
 */
package com.jaltano.bn.login.ui;

/**
 * 手机号有内容时显示清除按钮
 */
final class PhoneTextWatcher extends ClearIconWatcher {

    PhoneTextWatcher(PhoneLoginFragment owner) {
        super(owner.phoneInput, owner.clearPhoneIcon);
    }
}
