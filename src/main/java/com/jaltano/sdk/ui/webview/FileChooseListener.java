/*
 * Receives a file-choice request: an accept type and the WebView callback to answer.
 */
package com.jaltano.sdk.ui.webview;

import android.webkit.ValueCallback;

/**
 * 文件选择
 *
 */
public interface FileChooseListener {
    void getFile(String acceptType, ValueCallback callback);
}
