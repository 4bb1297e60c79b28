/*
 * Next button on the phone page: hides the soft keyboard, checks that a number was typed and
 * passes the trimmed number to the controller's enterSendMessage.
 */
package com.jaltano.bn.login.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.ToastUtils;

final class PhoneSubmitClickListener implements View.OnClickListener {

    private PhoneLoginFragment owner;

    PhoneSubmitClickListener(PhoneLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Keyboard hiding is best effort; any failure is logged and the input is still checked.
        try {
            InputMethodManager imm = (InputMethodManager) owner.getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(owner.phoneInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }

        // The input is trimmed before the check, so "  " counts as empty and shows the toast,
        // while " 123 " is sent as "123".
        if (TextUtils.isEmpty(owner.phoneInput.getText().toString().trim())) {
            ToastUtils.show("请输入正确的手机号码");
        } else {
            if (owner.loginController != null) {
                owner.loginController.enterSendMessage(owner.phoneInput.getText().toString().trim());
            }else {
                ToastUtils.show("系统操作失败，请退出后重试");
            }

        }
    }

}
