/*
 * Forwards verification events to RealNameManager's static visitor hooks with the stored manager
 * and the config: start goes to onVisitorSuccess, while update and end both go to onVisitorCancel.
 */
package com.jaltano.bn.verifyname;

final class VisitorRnListener implements VerifyEventListener {
    private RealNameManager manager;

    VisitorRnListener(RealNameManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onVerifyStart(VerifyNameConfig config) {
        RealNameManager.onVisitorSuccess(manager, config);
    }

    @Override
    public final void onVerifyUpdate(VerifyNameConfig config) {
        this.onVerifyEnd(config);
    }

    @Override
    public final void onVerifyEnd(VerifyNameConfig config) {
        RealNameManager.onVisitorCancel(manager, config);
    }
}
