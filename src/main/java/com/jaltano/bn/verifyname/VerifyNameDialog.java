/*
 * Only nests a listener type that re-exports VerifyNameDialogManager's listener under this class's
 * name.
 */
package com.jaltano.bn.verifyname;

/**
 * 实名认证框
 */
public final class VerifyNameDialog {

    public interface VerifyNameListener extends VerifyNameDialogManager.VerifyNameListener {
    }
}
