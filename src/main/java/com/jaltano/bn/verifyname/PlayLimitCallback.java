/*
 * Callbacks for accumulated online time: limit reached, or a reminder carrying total minutes.
 */
package com.jaltano.bn.verifyname;

/**
 * 在线时长累计回调
 */
public interface PlayLimitCallback {
    void onLimitReached();
    void onLimitRemind(int totalMinutes);
}
