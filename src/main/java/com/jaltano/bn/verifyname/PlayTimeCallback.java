/*
 * Play-time callbacks; both get the limit in hours, and reminders also get minutes played.
 */
package com.jaltano.bn.verifyname;

/**
 * 游玩时长累计检测回调
 */
public interface PlayTimeCallback {
    void onLimitReached(double limitHours);
    void onLimitRemind(double limitHours, int playedMinutes);
}
