/*
 * On the main thread, passes a failure message to the dialog's optional DownloadResult and closes
 * the dialog, logging any throwable instead of letting it propagate.
 */
package com.jaltano.sdk.ui;

import com.jaltano.sdk.statistics.BnLog;

final class FailRunnable implements Runnable {

    private DownloadProgressListener outer;
    private String message;
    FailRunnable(DownloadProgressListener outer, String message) {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            if (outer.dialog.resultCallback != null) {
                outer.dialog.resultCallback.dlFail(message);
            }
            outer.dialog.onClose();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
