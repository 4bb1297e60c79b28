/*
 * Turns a curfew check result into UI. Inside the curfew, the manager shows an exit dialog. On a
 * reminder, it shows a close reminder and then checks overtime. Outside the curfew, it goes
 * straight to the overtime check. Both tips are built from the list given at construction.
 */
package com.jaltano.bn.verifyname;

import java.util.List;

/**
 * Curfew outcome handler that shows the not-allowed time range tip built from the stored list.
 */
final class CurfewTipCallback implements CurfewCallback {
    private ChildProtectManager manager;
    private List list;
    CurfewTipCallback(ChildProtectManager manager, List list) {
        this.manager = manager;
        this.list = list;
    }

    @Override
    public final void onInCurfew() {
        // The timer is stopped only when state is non-zero, before the blocking tip is shown.
        if (manager.state != 0) {
            manager.stopTimer();
        }
        // The tip text comes from the same stored list used by the reminder below.
        ChildProtectManager.showExitDialog(manager, PayTipProvider.getNotAllowedTimeRangeTip(this.list));
    }

    @Override
    public final void onCurfewRemind() {
        // A reminder still goes on to the overtime check, just as passing does.
        ChildProtectManager.showCloseReminder(manager, PayTipProvider.getNotAllowedTimeRangeTip(this.list));
        manager.checkOverTime();
    }

    @Override
    public final void onOutOfCurfew() {
        // Shows no tip here, only the overtime check.
        manager.checkOverTime();
    }
}
