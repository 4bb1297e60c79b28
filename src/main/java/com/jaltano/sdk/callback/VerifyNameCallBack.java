/*
 * Single-method callback delivering an integer result code and a message string.
 */
package com.jaltano.sdk.callback;

/**
 * 实名验证回调
 */
public interface VerifyNameCallBack {

    void result(int ret, String msg);
}
