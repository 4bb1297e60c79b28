/*
 * Receives the account entry, a result code and a message when the login screen closes.
 */
package com.jaltano.bn.login.ui;

import com.jaltano.sdk.entity.SqlDataEntity;

/**
 * 登录界面关闭时的结果监听
 */
public interface LoginDismissListener {

    void dismiss(SqlDataEntity loginEntity, int result, String msg);
}
