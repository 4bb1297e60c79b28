/*
 * Process-wide singleton for SDK status; it holds whether channel init succeeded, written through
 * setInitStatus.
 */
package prj.iyinghun.platform.sdk.manager;

/**
 * SDK公共状态
 */
public class YH_Common {

    private static final YH_Common instance = new YH_Common();

    // 渠道初始化是否成功
    private boolean initStatus = false;

    public static YH_Common getInstance() {
        return instance;
    }

    public void setInitStatus(boolean initStatus) {
        this.initStatus = initStatus;
    }
}
