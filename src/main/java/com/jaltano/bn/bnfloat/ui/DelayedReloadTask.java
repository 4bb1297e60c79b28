/*
 * Reloads the fragment's current URL only if the fragment has not marked itself loaded, then
 * re-arms the no-response timeout with true.
 */
package com.jaltano.bn.bnfloat.ui;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 未加载完成时重新加载
 */

final class DelayedReloadTask implements Runnable {
    DelayedReloadTask(FloatDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }

    private FloatDetailsDialogFragment fragment;
    @Override
    public final void run() {
        // Any exception is logged and not rethrown, so a failed reload does not escape into
        // whatever runs this task.
        try {
            if(!fragment.loaded) {
                fragment.loadCurrentUrl();
                fragment.setTimeoutIfNoResponse(true);
            }
        }catch (Throwable tr) {
            BnLog.catchLog(tr);
        }
    }
}
