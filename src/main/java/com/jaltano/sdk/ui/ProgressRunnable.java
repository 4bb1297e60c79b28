/*
 * Updates the bar and text on the main thread; with progress 3 and totalSize 5,767,168 bytes the
 * text reads "3/5MB", because the size is divided down to whole megabytes.
 */
package com.jaltano.sdk.ui;

import com.jaltano.sdk.statistics.BnLog;

final class ProgressRunnable implements Runnable {

    private DownloadProgressListener outer;
    private int progress;
    ProgressRunnable(DownloadProgressListener outer, int progress) {
        this.outer = outer;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            outer.dialog.progressBar.setProgress(progress);
            outer.dialog.progressText.setText(progress + "/" + outer.dialog.totalSize / (1024 * 1024) + "MB");
        }catch (Throwable e){
            BnLog.catchLog(e);
        }
    }
}
