package com.jaltano.bn.verifyname;

/**
 * 宵禁检测回调接口
 */
public interface CurfewCallback {
    /**
     * Called when the current minute lies inside the curfew range; both ends count as inside.
     */
    void onInCurfew();      // 宵禁中
    void onCurfewRemind();  // 提醒时间点
    void onOutOfCurfew();   // 正常游玩
}
