/*
 * Posted to the main looper by AliPayRunnable after apBuy returns. It runs queryPayResult on the
 * owning fragment and logs any throwable.
 */
package com.jaltano.sdk.bnpay;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 支付结束, 在主线程执行
 */
final class QueryResultRunnable implements Runnable {

    private AliPayRunnable owner;

    QueryResultRunnable(AliPayRunnable runnable) {
        this.owner = runnable;
    }

    @Override
    public void run() {
        try {
            owner.owner.queryPayResult();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
