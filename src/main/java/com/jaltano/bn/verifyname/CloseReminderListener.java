/*
 * Implements the child-protect dialog listener with a constructor, confirm and cancel that have no
 * bodies.
 */
package com.jaltano.bn.verifyname;

/**
 * Both buttons do nothing, and the manager argument is not stored.
 */
final class CloseReminderListener implements ChildProtectDialogManager.ChildProtectListener {
    private ChildProtectManager manager;

    CloseReminderListener(ChildProtectManager manager) {
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onCancel() {
    }
}
