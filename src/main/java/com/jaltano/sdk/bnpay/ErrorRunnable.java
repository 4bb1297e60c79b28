/*
 * Posted to the main looper by AliPayRunnable when the Alipay call cannot start or throws. It
 * fails the payment, catching anything callBackError throws.
 */
package com.jaltano.sdk.bnpay;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 支付宝支付异常
 */
final class ErrorRunnable implements Runnable {

    private AliPayRunnable owner;

    ErrorRunnable(AliPayRunnable runnable) {
        owner = runnable;
    }

    @Override
    public void run() {
        try {
            owner.owner.callBackError("支付错误，请稍后重试");
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
