/*
 * Runs the per-minute tick that ChildProtectManager posts. In the old mode it runs the curfew and
 * overtime check and reposts itself while state is 1. In the new mode it sends today's minutes
 * plus one to OnlineTimeManager and leaves reposting to OnlineTimeCallback.
 */
package com.jaltano.bn.verifyname;

import com.jaltano.bn.bnfloat.widget.FloatCusserDefaultLayout;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.ManifestUtils;

final class TimerTick implements Runnable {

    final ChildProtectManager manager;

    TimerTick(ChildProtectManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            if (!"true".equals(ManifestUtils.get("BN_OPEN_TIMER"))) {
                ChildProtectManager.checkCurfew(manager);
                if (manager.state == 1) {
                    //noinspection ConstantConditions
                    manager.handler.postDelayed(this, 60000L);
                }
            } else {
                int todayChildPlayTime = FloatCusserDefaultLayout.getTodayChildPlayTime();

                // 临近零点时从零开始计
                int hour = OnlineTimeManager.getInstance().getOnlineTimeEntity().getsTime().getHour();
                int minute = OnlineTimeManager.getInstance().getOnlineTimeEntity().getsTime().getMinute();
                int second = OnlineTimeManager.getInstance().getOnlineTimeEntity().getsTime().getSecond();
                // Near midnight by server time the count restarts. From 23:58:30 on, for example
                // at 23:58:45, the value sent is 0 + 1 = 1.
                if (hour >= 23 && (minute > 58 || (minute == 58 && second >= 30))) {
                    todayChildPlayTime = 0;
                }

                OnlineTimeManager.getInstance().getOnlineTime(todayChildPlayTime + 1, 1, new OnlineTimeCallback(this));
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
