package com.jaltano.bn.verifyname;

/**
 * 游玩时长累计检测回调
 */
public interface PlayTimeCallback {
    void onTimeLimit(double limitHours);
    void onTimeReminder(double limitHours, int playedMinutes);
}
