/*
 * Callbacks for a page load in MyWebView: progress updates, the finished URL, and load errors with
 * the failing URL.
 */
package com.jaltano.h5sdk.iapi;

import com.jaltano.h5sdk.webview.MyWebView;

/**
 * 页面加载状态
 */
public interface H5IPageLoader {

    void onProgressChanged(int newProgress);

    void onPageFinished(String url);

    void onReceivedError(MyWebView webView, int errorCode, String description, String failingUrl);
}
