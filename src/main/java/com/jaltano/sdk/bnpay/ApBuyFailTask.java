/*
 * Posted to the main looper after a failed native buy; it marks the dialog's result as failed (2)
 * and closes the dialog.
 */
package com.jaltano.sdk.bnpay;

import com.jaltano.sdk.statistics.BnLog;

final class ApBuyFailTask implements Runnable {

    private PayAppBuyTask task;

    ApBuyFailTask(PayAppBuyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.fragment.resultCode = 2;
            task.fragment.onClose();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
