/*
 * Maps float window results for the non-forced real-name dialog to the caller's result codes:
 * onVerifyStart reports 1, while onVerifyUpdate and onVerifyEnd both report 3. Each event is
 * logged through the manager first, and a null config or missing listener yields only the log.
 */
package com.jaltano.bn.verifyname;

final class UnForceRnListener implements VerifyEventListener {

    private RealNameManager manager;

    UnForceRnListener(RealNameManager manager) {
        this.manager = manager;
    }

    @Override
    public void onVerifyStart(VerifyNameConfig config) {
        RealNameManager.log(manager, "UnForce rn success");
        if (config != null && config.getListener() != null) {
            config.getListener().onResult(1);
        }
    }

    @Override
    public void onVerifyUpdate(VerifyNameConfig config) {
        RealNameManager.log(manager, "UnForce rn error");
        if (config != null && config.getListener() != null) {
            config.getListener().onResult(3);
        }
    }

    @Override
    public void onVerifyEnd(VerifyNameConfig config) {
        RealNameManager.log(manager, "UnForce rn cancel");
        if (config != null && config.getListener() != null) {
            config.getListener().onResult(3);
        }
    }

}
