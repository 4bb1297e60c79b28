/*
 * Callback that receives the outcome of the verification step as an int code and a message.
 */
package com.jaltano.sdk.callback;

/**
 * 二次验证回调
 *
 */
public interface LoginRspCallback {

    void finish(int code, String msg);
}
