/*
 * Callback that receives the initialization result as an int code and a message.
 */
package com.jaltano.sdk.callback;

/**
 * 初始化回调
 *
 */
public interface InitCallBack {

    void result(int code, String msg);
}
