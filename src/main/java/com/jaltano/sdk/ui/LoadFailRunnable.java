/*
 * Posted for loadfail events: passes the message to the dialog's optional dlFail callback and
 * closes the dialog, logging rather than throwing any error.
 */
package com.jaltano.sdk.ui;

import com.jaltano.sdk.statistics.BnLog;

final class LoadFailRunnable implements Runnable {

    private DownloadProgressListener outer;
    private String message;
    LoadFailRunnable(DownloadProgressListener outer, String message) {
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
