/*
 * Three no-argument callbacks for confirm, cancel and dismiss of a verification prompt.
 */
package com.jaltano.bn.verifyname;

public interface VerifyNameCallback {

    void onConfirm();

    void onCancel();

    void onDismiss();
}
