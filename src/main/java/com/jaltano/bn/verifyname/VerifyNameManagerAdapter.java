/*
 * Routes stop, pause and resume of the verification timers to the managers that match the version
 * chosen by VerifyNameNewHelper. Version 3 drives both the RealNameManager countdown and the
 * ChildProtectManager timer, version 2 only has its VerifyNameManager timer stopped, and any other
 * version, including the 0 held before initVersion sets one, does nothing.
 */
package com.jaltano.bn.verifyname;

import com.jaltano.sdk.statistics.BnLog;

public class VerifyNameManagerAdapter {

    private static VerifyNameManagerAdapter instance;

    public static VerifyNameManagerAdapter getInstance() {
        if (instance == null) {
            synchronized (VerifyNameManagerAdapter.class) {
                if (instance == null) {
                    instance = new VerifyNameManagerAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * 停止计时，并清除实名认证数据
     */
    public final void stopVerify() {
        // Timers are stopped before the version 3 cache is cleared; version 2 keeps its data.
        stopVerifyTime();
        if (VerifyNameNewHelper.getInstance().getVersion() == 3) {
            //清除实名认证缓存
            RealNameManager.getInstance().clearAll();
        }
    }

    public static void stopVerifyTime(){
        int version = VerifyNameNewHelper.getInstance().getVersion();
        BnLog.d("VerifyNameManagerAdapter", "stop verify name time, the version is " + version);
        if (version == 3) {
            //停止实名认证倒计时
            RealNameManager.getInstance().stopCountdown();
            ChildProtectManager.getInstance().stopTimer();
        } else if (version == 2) {
            //停止实名认证倒计时
            VerifyNameManager.getInstance().stopTime();
        }
    }

    /**
     * 暂停计时
     */
    public static void pauseTime() {
        // Pause and resume act only for version 3; a version 2 timer is left running.
        int version = VerifyNameNewHelper.getInstance().getVersion();
        if (version == 3) {
            BnLog.d("VerifyNameManagerAdapter", "stop time");
            RealNameManager.getInstance().suspendCountdown();
            ChildProtectManager.getInstance().pauseTimer();
        }
    }

    /**
     * 恢复计时
     */
    public static void resumeTime() {
        int version = VerifyNameNewHelper.getInstance().getVersion();
        if (version == 3) {
            BnLog.d("VerifyNameManagerAdapter", "restart time");
            RealNameManager.getInstance().resumeCountdown();
            ChildProtectManager.getInstance().resumeTimer();
        }
    }
}
