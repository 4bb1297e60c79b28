/*
 * Callback that receives the login result as sid, token, an int code and a message.
 */
package com.jaltano.sdk.callback;

/**
 * 登录回调
 *
 */
public interface LoginCallBack {

    void finish(String sid, String token, int code, String msg);
}
