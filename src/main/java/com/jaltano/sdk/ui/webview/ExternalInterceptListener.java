package com.jaltano.sdk.ui.webview;

/**
 * 外部拦截
 */
public interface ExternalInterceptListener {
    /**
     * 外部各种标识，如：微信、qq、用户其他scheme标识
     */
    void externalInterceptResult(String identify, String url);
}
