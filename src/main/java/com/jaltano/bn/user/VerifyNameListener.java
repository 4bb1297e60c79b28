/*
 * Reacts to the outcome of name verification. Proceeding runs the next queued post-login task,
 * while exiting logs out, calls FinishApplicationManager.over(1) and ends the game.
 */
package com.jaltano.bn.user;

import android.app.Activity;

import com.jaltano.bn.verifyname.VerifyNameHelper;
import com.jaltano.sdk.IBnSdk;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.FinishApplicationManager;

final class VerifyNameListener implements VerifyNameHelper.VerifyNameCallback {

    private UserInfoManager owner;

    VerifyNameListener(UserInfoManager owner) {
        this.owner = owner;
    }

    @Override
    public void onProceed() {
        BnLog.d("UserInfoManager", "rn finish");
        UserInfoManager.CallbackQueue.runLast();
    }

    @Override
    public void onExit() {
        IBnSdk.getInstance().logout(null);
        BnLog.d("UserInfoManager", "rn exit");

        FinishApplicationManager.getInstance().over(1);

        // An Activity login context is passed to killGame, and any other context ends the process
        // with System.exit(0).
        if (BnSdkStateManager.getInstance().loginContext instanceof Activity) {
            FinishApplicationManager.getInstance().killGame((Activity) BnSdkStateManager.getInstance().loginContext);
        } else {
            System.exit(0);
        }

    }
}
