/*
 * Three hooks for a verification run, each given its VerifyNameConfig.
 */
package com.jaltano.bn.verifyname;

public interface VerifyEventListener {
    void onVerifyStart(VerifyNameConfig config);

    void onVerifyUpdate(VerifyNameConfig config);

    void onVerifyEnd(VerifyNameConfig config);
}
