/*
 * Receives download events on whatever thread the downloader calls it and posts each one to the
 * main looper as a Runnable that updates or closes the DownloadDialog. Progress and both failure
 * paths are dropped once the dialog is dismissed, while complete always posts.
 */
package com.jaltano.sdk.ui;

import android.os.Handler;
import android.os.Looper;

import com.jaltano.sdk.network.DownloadListener;

final class DownloadProgressListener implements DownloadListener {

    final DownloadDialog dialog;

    DownloadProgressListener(DownloadDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void start(long totalSize) {
        dialog.totalSize = totalSize;
        // The maximum is the size in whole megabytes, rounded down: 5,767,168 bytes gives
        // 5,767,168 / 1,048,576 = 5.
        dialog.progressBar.setMax((int) (dialog.totalSize / (1024 * 1024)));
    }

    @Override
    public void loading(int progress) {
        if (dialog.dismissed)
            return;
        new Handler(Looper.getMainLooper()).post(new ProgressRunnable(this, progress));
    }

    @Override
    public void complete(String res) {
        new Handler(Looper.getMainLooper()).post(new SuccessRunnable(this, res));
    }

    @Override
    public void fail(int errorCode, String errorMsg) {
        if (dialog.dismissed)
            return;
        new Handler(Looper.getMainLooper()).post(new FailRunnable(this, errorMsg));
    }

    @Override
    public void loadfail(String errorMsg) {
        if (dialog.dismissed)
            return;
        new Handler(Looper.getMainLooper()).post(new LoadFailRunnable(this, errorMsg));
    }

}
