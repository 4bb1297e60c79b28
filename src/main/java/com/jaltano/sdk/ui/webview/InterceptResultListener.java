package com.jaltano.sdk.ui.webview;

/**
 * 自定义标识拦截
 */
public interface InterceptResultListener {
    /**
     * @param result 按 "://" 和 "/" 拆分后的链接
     */
    void interceptResult(String[] result);
}
