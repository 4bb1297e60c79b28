/*
 * Callback that receives a payment result as an int code and a message.
 */
package com.jaltano.sdk.callback;

/**
 * 支付回调
 *
 */
public interface PayCallBack {

    void finish(int code, String msg);
}
