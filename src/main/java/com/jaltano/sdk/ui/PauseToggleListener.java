/*
 * Switches the download between paused and running on each tap and updates the button text, then
 * ignores taps for 500 ms using the dialog's canClick and clickResetter.
 */
package com.jaltano.sdk.ui;

import android.os.Handler;
import android.view.View;

final class PauseToggleListener implements View.OnClickListener {
    private DownloadDialog dialog;
    PauseToggleListener(DownloadDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (!dialog.canClick) {
            return;
        }
        if (!dialog.paused) {
            dialog.paused = true;
            dialog.downloadTask.setCanceled(dialog.paused);
            dialog.downloadTask.cancel();
            dialog.toggleButton.setText("开始");
        } else {
            dialog.paused = false;
            // The canceled flag is cleared before startDownload, so the new request does not begin
            // with the pause's flag still set.
            dialog.downloadTask.setCanceled(dialog.paused);
            dialog.startDownload();
            dialog.toggleButton.setText("暂停");
        }
        dialog.canClick = false;
        new Handler().postDelayed(dialog.clickResetter, 500);
    }
}
