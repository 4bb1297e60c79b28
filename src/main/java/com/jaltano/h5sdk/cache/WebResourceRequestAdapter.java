/*
 * Wraps an X5 request so that code written against the platform WebResourceRequest interface can
 * use it. Each method forwards to the wrapped request and returns its result.
 */
package com.jaltano.h5sdk.cache;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.Map;

/**
 * X5 WebResourceRequest 转为 android.webkit.WebResourceRequest
 */
public class WebResourceRequestAdapter implements android.webkit.WebResourceRequest {

    private WebResourceRequest request;

    private WebResourceRequestAdapter(WebResourceRequest request) {
        this.request = request;
    }

    /**
     * The only way to build a wrapper. A null request returns null instead of a wrapper, so the
     * wrapped request is never null.
     */
    public static android.webkit.WebResourceRequest adapter(WebResourceRequest request) {
        if (request == null) {
            return null;
        }
        return new WebResourceRequestAdapter(request);
    }

    @Override
    public Uri getUrl() {
        return request.getUrl();
    }

    @Override
    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return request.isRedirect();
    }

    @Override
    public boolean hasGesture() {
        return request.hasGesture();
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }
}
