package com.jaltano.sdk.ui;

/**
 *
 * 账号登录/注册子页面点击确定
 *
 */
public interface BnUsernameLogin {
    /**
     * @param type 子页面的标记，"login" 或 "register"
     */
    void sure(String username, String password, String type);
}
