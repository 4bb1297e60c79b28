/*
 * Lazily created singleton whose show method logs a line and hands the given info to the
 * ChildProtectManager singleton to start the flow.
 */
package com.jaltano.bn.verifyname;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 防沉迷（未成年人保护）流程入口
 */
public final class VerifyDialogQueue {

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile VerifyDialogQueue instance;

    public static VerifyDialogQueue getInstance() {
        if (instance == null) {
            synchronized (VerifyDialogQueue.class) {
                if (instance == null) {
                    instance = new VerifyDialogQueue();
                }
            }
        }
        return instance;
    }

    public final void show(VerifyInfo info) {
        BnLog.d("VerifyDialogQueue", "start child protect");
        ChildProtectManager.getInstance().start(info);
    }
}
