/*
 * Handles the confirm button of the order-error dialog from GetOrderCallback. It ends the payment
 * as failed with the server's message.
 */
package com.jaltano.sdk.bnpay;

import android.content.DialogInterface;

/**
 * error dialog的点击事件
 */
final class ErrorDialogClickListener implements DialogInterface.OnClickListener {

    private GetOrderCallback callback;
    private String msg;

    ErrorDialogClickListener(GetOrderCallback callback, String msg) {
        this.callback = callback;
        this.msg = msg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.owner.callBackError(msg);
    }
}
