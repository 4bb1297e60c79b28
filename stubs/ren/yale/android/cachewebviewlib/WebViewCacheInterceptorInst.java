// Stand-in for ren.yale CacheWebView (ren.yale.android:cachewebviewlib, not served by any registry): the process-wide
// interceptor that WebView clients call; it answers null (load normally) until init and for what it does not cache.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();
    private volatile WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return instance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = builder.build();
    }

    public void loadUrl(String url, String userAgent) {
        WebViewCacheInterceptor current = interceptor;
        if (current != null) {
            current.loadUrl(url, userAgent);
        }
    }

    public WebResourceResponse interceptRequest(String url) {
        WebViewCacheInterceptor current = interceptor;
        return current == null ? null : current.interceptRequest(url, null);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        WebViewCacheInterceptor current = interceptor;
        if (current == null || request == null || request.getUrl() == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return current.interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
    }
}
