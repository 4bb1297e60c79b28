/*
 * Routes a user through the real-name verification flow, then through a further verification step,
 * and reports the outcome through a single RnFlowCallback. startRealName picks a window type from
 * the religion code and the tourist flag. Each window gets a listener built by one of the
 * create*Task methods, which maps the window's integer result to onFinish, onExit or a call to
 * startCpVerify. Every path reads the shared listener field at the moment it fires, so setListener
 * must be called before startRealName, which otherwise returns without doing anything.
 */
package com.jaltano.bn.verifyname;

import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;

public final class VerifyNameV3Manager {
    RnFlowCallback listener;

    private static void logDebug(String str) {
        BnLog.d("VerifyNameV3Manager", str);
    }

    /**
     * Used when visitors are not supported. A result of 0 exits with 1, a result of 1 moves on to
     * startCpVerify with success reporting enabled, and any other value exits with 0.
     */
    private VerifyNameConfig createUnvisitorTask(AccountInfoEntity.VerifyV3 verifyV3) {
        VerifyNameConfig config = new VerifyNameConfig();
        config.applyVerifyConfig(verifyV3);
        config.setListener((result) -> {
            if (result == 0) {
                if (listener != null) {
                    listener.onExit(1);
                }
            } else if (result == 1) {
                startCpVerify(true);
            } else if (listener != null) {
                listener.onExit(0);
            }
        });
        return config;
    }

    /**
     * Visitor windows have more outcomes. Result 3 exits with 0, result 0 exits with 1, result 1
     * continues to startCpVerify(true), and result 4 continues to startCpVerify(false). Any other
     * value exits with 0.
     */
    private VerifyLevelEvent createVisitorTask(AccountInfoEntity.VerifyV3 verifyV3) {
        VerifyLevelEvent event = new VerifyLevelEvent();
        event.applyVerifyConfig(verifyV3);
        event.setListener((result) -> {
            if (result == 3) {
                if (listener != null) {
                    listener.onExit(0);
                }
            } else if (result == 0) {
                if (listener != null) {
                    listener.onExit(1);
                }
            } else if (result == 1) {
                startCpVerify(true);
            } else if (result == 4) {
                startCpVerify(false);
            } else if (listener != null) {
                listener.onExit(0);
            }
        });
        return event;
    }

    /**
     * Force mode only reports success when the result is 1. Every other result exits with 0, and
     * this path never reaches startCpVerify.
     */
    private VerifyNameConfig createForceTask(AccountInfoEntity.VerifyV3 verifyV3) {
        VerifyNameConfig config = new VerifyNameConfig();
        config.applyVerifyConfig(verifyV3);
        config.setListener((result) -> {
            if (result == 1) {
                if (listener != null) {
                    listener.onFinish();
                }
            } else if (listener != null) {
                listener.onExit(0);
            }
        });
        return config;
    }

    /**
     * A result of 0 calls onFinish only when cancelable is true, so after startCpVerify(false) a
     * successful result produces no callback. Any non-zero result exits with 1. When the account
     * or its verify_v3 data is missing, the step is skipped by calling onFinish.
     */
    public void startCpVerify(final boolean cancelable) {
        logDebug("will start cp");
        AccountInfoEntity account = BnSdkData.getInstance().getAccountInfo();
        if (account != null && account.verify_v3 != null) {
            VerifyInfo info = new VerifyInfo();
            info.loadVerifyInfo(account.verify_v3);
            info.setListener(new VerifyResultListener() {
                @Override
                public void onResult(int result) {
                    if (result == 0) {
                        logDebug("cp result finish");
                        if (listener != null && cancelable) {
                            listener.onFinish();
                        }
                    } else {
                        logDebug("cp ");
                        logDebug("cp result exit");
                        if (listener != null) {
                            listener.onExit(1);
                        }
                    }
                }
            });
            VerifyDialogQueue.getInstance().show(info);
        } else if (listener != null) {
            logDebug("cp error request info data is null");
            listener.onFinish();
        }
    }

    /**
     * religion is compared with equals on the string constants, so a null value falls through to
     * the final branch and exits with 0. An already-verified user skips every window and goes
     * straight to startCpVerify(true).
     */
    public void startRealName(AccountInfoEntity.VerifyV3 verifyV3, String religion, boolean isSupportTourist) {
        if (listener == null) {
            return;
        }
        if (verifyV3 == null) {
            logDebug("rn error, the data is null");
            listener.onExit(0);
            return;
        }

        if (RealNameManager.getInstance().isVerified()) {
            logDebug("the user is realnamed");
            startCpVerify(true);
            return;
        }

        if ("1".equals(religion)) {
            if (!isSupportTourist) {
                logDebug("start rn unvisitor");
                RealNameManager.getInstance().showUnVisitorWindow(createUnvisitorTask(verifyV3));
            } else {
                logDebug("start rn visitor");
                RealNameManager.getInstance().showVisitorWindow(createVisitorTask(verifyV3));
            }
        } else if ("2".equals(religion)) {
            logDebug("start rn force");
            RealNameManager.getInstance().showRealNameGate(createForceTask(verifyV3));
        } else {
            logDebug("start rn other");
            listener.onExit(0);
        }
    }

    public void setListener(RnFlowCallback listener) {
        this.listener = listener;
    }

    /**
     * onExit passes 0 or 1, depending on which branch in this class ended the flow.
     */
    public interface RnFlowCallback {
        void onFinish();

        void onExit(int result);
    }
}
