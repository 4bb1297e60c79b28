/*
 * Only nests a callback type that re-exports VerifyNameHelper's callback under this class's name.
 */
package com.jaltano.bn.verifyname;

/**
 * 实名认证流程控制
 */
public final class VerifyNameController {

    public interface VerifyNameCallback extends VerifyNameHelper.VerifyNameCallback {
    }
}
