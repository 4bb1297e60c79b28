/*
 * Same empty listener shape as CloseReminderListener; the only difference is the position of the
 * unused field.
 */
package com.jaltano.bn.verifyname;

/**
 * Both buttons do nothing, and the manager argument is not stored.
 */
final class CloseReminderWithCallbackListener implements ChildProtectDialogManager.ChildProtectListener {
    CloseReminderWithCallbackListener(ChildProtectManager manager) {
    }

    private ChildProtectManager manager;

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onCancel() {
    }
}
