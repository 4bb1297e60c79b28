/*
 * Runs 2 seconds after the "weixin" jump and, if the loading dialog is still marked open, posts
 * WxLoadingCloseTask to close it.
 */
package com.jaltano.sdk.bnpay;

import android.os.Handler;
import android.os.Looper;

final class WxLoadingCheckTask implements Runnable {

    final BnPayDialogFragment fragment;

    WxLoadingCheckTask(BnPayDialogFragment bnPayDialogFragment) {
        fragment = bnPayDialogFragment;
    }

    @Override
    public void run() {
        if (fragment.intentWxState == 1) {
            new Handler(Looper.getMainLooper()).post(new WxLoadingCloseTask(this));
        }
    }
}
