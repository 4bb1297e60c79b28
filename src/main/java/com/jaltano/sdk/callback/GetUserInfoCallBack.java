/*
 * Single-method callback delivering a status code, a message and a data string.
 */
package com.jaltano.sdk.callback;

/**
 * http请求用户信息回调
 *
 */
public interface GetUserInfoCallBack {

    void result(int ret, String msg, String data);
}
