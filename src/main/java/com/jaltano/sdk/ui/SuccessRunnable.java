/*
 * On the main thread, hands the string from complete to the optional dlSuccess callback and then
 * closes the dialog, logging any throwable.
 */
package com.jaltano.sdk.ui;

import com.jaltano.sdk.statistics.BnLog;

final class SuccessRunnable implements Runnable {

    private DownloadProgressListener outer;
    /**
     * Holds the string given to complete, passed on unchanged.
     */
    private String filePath;
    SuccessRunnable(DownloadProgressListener outer, String filePath) {
        this.outer = outer;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        try {
            if (outer.dialog.resultCallback != null) {
                outer.dialog.resultCallback.dlSuccess(filePath);
            }
            outer.dialog.onClose();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
