/*
 * WebView page-load listener with separate signals for start, finish and error, plus one more once
 * loading passes a threshold.
 */
package com.jaltano.sdk.ui.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 页面加载进度
 */
public interface BnOnProgressListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onPageError(WebView view);

    /**
     * 页面加载超过60%
     */
    void onPageRealFinish(WebView view);
}
