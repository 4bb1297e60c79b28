/*
 * Callback interface whose single finish() method reports that the exit-game flow has ended.
 */
package com.jaltano.sdk.callback;

/**
 * 退出游戏回调
 *
 */
public interface ExitGameCallBack {

    void finish();
}
