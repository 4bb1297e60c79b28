/*
 * After TimerTick's new-mode server sync, runs the curfew and overtime check, then reposts the
 * manager's tick one minute later if state is still 1.
 */
package com.jaltano.bn.verifyname;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

final class OnlineTimeCallback implements ICallback {

    private TimerTick timerTick;

    OnlineTimeCallback(TimerTick timerTick) {
        this.timerTick = timerTick;
    }

    @Override
    public final void onFinished(int i, JSONObject jsonObject) {
        ChildProtectManager.checkCurfew(timerTick.manager);
        if (timerTick.manager.state == 1) {
            //noinspection ConstantConditions
            timerTick.manager.handler.postDelayed(timerTick.manager.timerTask, 60000L);
        }
    }
}
