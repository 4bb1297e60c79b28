/*
 * Holds account info and a callback for a version 3 start. start proceeds when there is no account
 * info; otherwise it works out whether the account is flagged as a visitor and logs that, without
 * reporting an outcome.
 */
package com.jaltano.bn.verifyname;

import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.statistics.BnLog;

public final class VerifyNameV3Helper {

    private String label;
    private AccountInfoEntity accountInfo;
    private VerifyNameHelper.VerifyNameCallback callback;
    private VerifyNameV3Helper(String version, AccountInfoEntity info) {
        this.accountInfo = info;
    }

    private static void logDebug(String debug) {
        BnLog.d("VerifyNameV3Helper", debug);
    }

    public final void setCallback(VerifyNameHelper.VerifyNameCallback callback){
        this.callback = callback;
    }

    public final void start() {

        if (accountInfo == null){
            if(callback!=null)
                callback.onProceed();
            return;
        }

        // A visitor means verify_v3 is present with is_visitor equal to "1"; a missing verify_v3
        // counts as not a visitor.
        boolean isVisitor = accountInfo != null && accountInfo.verify_v3 != null && "1".equals(accountInfo.verify_v3.is_visitor);
        BnLog.d("VerifyNameV3Helper", "start verify name, the visitor is " + isVisitor);
    }

    /**
     * Both notify methods drop the outcome when no callback is set.
     */
    private void notifyProceed(){
        if(callback!=null)
            callback.onProceed();
    }
    private void notifyExit(){
        if(callback!=null)
            callback.onExit();
    }
}
