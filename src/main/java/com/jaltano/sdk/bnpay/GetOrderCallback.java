/*
 * Handles the order request made by pay. Code 1 with an order stores order_sn as orderId, saves it
 * with the order map, and sends its URL through payFromType. Code 2 shows a non-cancelable alert
 * whose confirm button ends the payment with the server message. Any other code, or code 1 with no
 * order or an empty URL, fails at once with msg.
 */
package com.jaltano.sdk.bnpay;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.jaltano.sdk.bnpay.model.BuyModel;
import com.jaltano.sdk.entity.OrderEntity;
import com.jaltano.sdk.statistics.BnLog;

/**
 * 获取订单号的回调
 */
final class GetOrderCallback implements BuyModel.GetBnOrderResult {

    final BnPayNativeDialogFragment owner;

    GetOrderCallback(BnPayNativeDialogFragment dialog) {
        owner = dialog;
    }

    @Override
    public void finish(int code, String msg, OrderEntity orderEntity) {
        if (code == 1) {
            if (orderEntity != null) {
                owner.orderId = orderEntity.order_sn;
                // The order is saved before the URL check, so it is recorded even when an empty
                // URL then fails the payment.
                owner.saveOrderToMedia();
                if (!TextUtils.isEmpty(orderEntity.url)) {
                    owner.payFromType(orderEntity.url);
                    return;
                }
            }
        } else if (code == 2) {
            //显示错误的提示框
            try {
                new AlertDialog.Builder(owner.getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle("支付提示")
                        .setCancelable(false)
                        .setMessage(msg)
                        .setPositiveButton("确认", new ErrorDialogClickListener(this, msg))
                        .show();
            } catch (Throwable e) {
                // If building or showing the alert throws, the payment fails directly with the
                // same message.
                owner.showLog("upload order show error dialog error: " + e.getMessage());
                owner.callBackError(msg);
                BnLog.catchLog(e);
            }
            return;
        }
        owner.callBackError(msg);
    }
}
