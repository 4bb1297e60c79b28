/*
 * Posted to the main looper after a successful native buy; PayAppBuyTask has already set
 * resultCode to 1, so this task only closes the dialog.
 */
package com.jaltano.sdk.bnpay;

import com.jaltano.sdk.statistics.BnLog;

final class ApBuySuccessTask implements Runnable {

    private PayAppBuyTask task;

    ApBuySuccessTask(PayAppBuyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            this.task.fragment.onClose();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
