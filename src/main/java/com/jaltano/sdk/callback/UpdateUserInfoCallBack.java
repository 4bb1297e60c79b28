package com.jaltano.sdk.callback;

/**
 * 用户信息变化回调
 *
 */
public interface UpdateUserInfoCallBack {

    /**
     * account_info 变化回调
     * */
    void result(int ret, String msg);
}
