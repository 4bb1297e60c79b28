/*
 * Single-method callback delivering an integer status code and a message string.
 */
package com.jaltano.sdk.callback;

/**
 * 显示实名回调
 *
 */
public interface ShowRealNameCallBack {

    void result(int ret, String msg);
}
