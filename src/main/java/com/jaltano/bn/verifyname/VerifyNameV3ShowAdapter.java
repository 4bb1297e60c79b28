/*
 * Holds dialog configuration, a callback and a current priority level for a verification dialog;
 * the nested dialog listener's handlers are empty.
 */
package com.jaltano.bn.verifyname;

import com.jaltano.bn.verifyname.entity.DialogConfig;
import com.jaltano.sdk.statistics.BnLog;

public final class VerifyNameV3ShowAdapter {
    private DialogConfig dialogData;
    private ShowCallback callback;
    private int level;
    private VerifyNameDialog.VerifyNameListener dialogListener = new VerifyNameDialog.VerifyNameListener() {

        @Override
        public void onConfirm() {

        }

        @Override
        public void onCancel() {

        }
    };

    private static void logDebug(String str) {
        BnLog.d("VerifyNameV3ShowAdapter", str);
    }

    private void setCallback(ShowCallback callback) {
        this.callback = callback;
    }

    /**
     * Synchronized so that concurrent callers compare and update level consistently. Levels equal
     * to the current one are accepted, and since level starts at 0, a negative level is refused
     * until the stored level is lowered.
     */
    private synchronized void showDialog(DialogConfig dialogConfig, int _level) {
        if (dialogConfig == null) {
            logDebug("show dialog error, data is null");
            return;
        }

        if (_level < level) {
            logDebug("this level less than now level");
            return;
        }

        this.level = _level;
    }

    public interface ShowCallback {
        void onPass();

        void onCancel();

        void onTimeout();
    }
}
