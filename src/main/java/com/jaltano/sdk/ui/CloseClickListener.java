/*
 * Handles the download dialog's close button: marks the download task canceled, cancels it, then
 * closes the dialog through onClose.
 */
package com.jaltano.sdk.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private DownloadDialog dialog;
    CloseClickListener(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.downloadTask.setCanceled(true);
        dialog.downloadTask.cancel();
        dialog.onClose();
    }
}
