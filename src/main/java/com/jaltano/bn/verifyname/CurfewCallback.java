package com.jaltano.bn.verifyname;

/**
 * 宵禁检测回调接口
 */
public interface CurfewCallback {
    void onCurfew();     // 宵禁中
    void onReminder();   // 提醒时间点
    void onNormal();     // 正常游玩
}
