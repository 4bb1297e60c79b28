/*
 * Holds an account-info object and a callback, and startVerify reports a pass to the callback at
 * once when no account info is present; otherwise it only logs whether the account is flagged as a
 * visitor. notifyPass and notifyFail map to the callback's onProceed and onExit, and each does
 * nothing without a callback. setCallback must run before startVerify, or the early pass reaches
 * no one.
 */
package com.jaltano.bn.bnfloat.entity;

import com.google.gson.annotations.SerializedName;
import com.jaltano.bn.verifyname.VerifyNameController;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.statistics.BnLog;

public class VerifyNameHelper {

    private static void log(String msg) {
        BnLog.d("VerifyNameV3Helper", msg);
    }

    /**
     * Gson fills this field from the JSON key "1" when the object is deserialized.
     */
    @SerializedName("1")
    public String resultCode;
    private String statusText;
    private AccountInfoEntity accountInfo;
    private VerifyNameController.VerifyNameCallback callback;

    private VerifyNameHelper(String statusText, AccountInfoEntity accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * This constructor leaves accountInfo null, so startVerify on such an instance always takes
     * the immediate-pass branch.
     */
    public VerifyNameHelper() {
    }

    public void setCallback(VerifyNameController.VerifyNameCallback callback) {
        this.callback = callback;
    }

    public void startVerify() {
        // 如果为空的话，直接通过
        if (accountInfo == null) {
            if (callback != null) {
                callback.onProceed();
            }
            return;
        }

        // The flag is true only when verify_v3 exists and its is_visitor equals the string "1"; a
        // null is_visitor counts as not a visitor.
        boolean isVisitor = accountInfo != null && accountInfo.verify_v3 != null &&
                "1".equals(accountInfo.verify_v3.is_visitor);
        BnLog.d("VerifyNameV3Helper", "start verify name, the visitor is " + isVisitor);
    }

    private void notifyPass() {
        if (callback != null) {
            callback.onProceed();
        }
    }

    private void notifyFail() {
        if (callback != null) {
            callback.onExit();
        }
    }
}
