package com.jaltano.sdk.ui.webview;

/**
 * http拦截
 */
public interface HttpInterceptCallback {
    /**
     * 文件类型的链接
     */
    void httpFileEndResult(String url);

    /**
     * @return true 拦截, false 不拦截
     */
    boolean httpInterceptResult(String url);
}
