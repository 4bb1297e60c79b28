/*
 * Closes the "weixin" loading dialog of the fragment it reaches through its check task, and logs
 * any error instead of throwing it.
 */
package com.jaltano.sdk.bnpay;

import com.jaltano.sdk.statistics.BnLog;

final class WxLoadingCloseTask implements Runnable {

    private WxLoadingCheckTask task;

    WxLoadingCloseTask(WxLoadingCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.fragment.closeWxLoading();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
