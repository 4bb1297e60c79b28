/*
 * Callback contract that reports a login outcome as an integer code and message.
 */
package com.jaltano.bn.login;

public interface LoginResultListener {
    void onResult(int resultCode, String msg);
}
