/*
 * Receives intercepted tel: links and other intercepted scheme links, one method each.
 */
package com.jaltano.sdk.ui.webview;

/**
 * 电话及用户其他scheme标识拦截
 */
public interface FileChoseCallback {
    void telInterceptResult(String url);

    void otherInterceptResult(String url);
}
