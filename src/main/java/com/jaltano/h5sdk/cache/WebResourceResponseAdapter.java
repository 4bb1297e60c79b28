/*
 * Converts a platform WebView resource response into the X5 WebResourceResponse, so one response
 * can be handed back to the X5 engine. A null input gives null.
 */
package com.jaltano.h5sdk.cache;

import android.os.Build;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * android.webkit.WebResourceResponse 转为 X5 WebResourceResponse
 */
public class WebResourceResponseAdapter {

    public static WebResourceResponse adapter(android.webkit.WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        // From API 21 the platform response also has a status code, reason phrase and headers, so
        // they are copied as well. On older versions only the MIME type, encoding and body stream
        // exist, so only those three are passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                    response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
    }
}
