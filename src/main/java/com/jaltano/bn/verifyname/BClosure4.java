package com.jaltano.bn.verifyname;

/**
 * Both buttons do nothing, and the manager argument is not stored.
 */
final class BClosure4 implements ChildProtectDialogManager.ChildProtectListener {
    private ChildProtectManager manager;

    BClosure4(ChildProtectManager manager) {
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onCancel() {
    }
}
