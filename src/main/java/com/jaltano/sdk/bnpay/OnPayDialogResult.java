/*
 * Callback carrying a payment dialog's result code together with a message.
 */
package com.jaltano.sdk.bnpay;

public interface OnPayDialogResult {
    void onResult(int result, String resultMsg);
}
