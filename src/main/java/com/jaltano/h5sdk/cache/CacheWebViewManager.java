/*
 * Configures the shared cache interceptor and loads pages so that caching also works below
 * Lollipop. init must run before loadUrl or any interception, since both use the
 * WebViewCacheInterceptorInst singleton.
 */
package com.jaltano.h5sdk.cache;

import android.app.Activity;
import android.os.Build;

import com.jaltano.h5sdk.webview.MyWebView;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class CacheWebViewManager {
    private static final CacheWebViewManager instance = new CacheWebViewManager();

    public static CacheWebViewManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(activity.getApplicationContext());
        // The cache lives in the external files directory "h5_x5_cache" and is capped at 300 *
        // 1024 * 1024 = 314,572,800 bytes; the long suffix keeps the product in long arithmetic.
        builder.setCachePath(new File(activity.getExternalFilesDir("h5_x5_cache").getPath()))
                .setCacheSize(300 * 1024 * 1024L)
                .setConnectTimeoutSecond(20L)
                .setReadTimeoutSecond(20L)
                .setCacheType(CacheType.FORCE);

        CacheExtensionConfig extensionConfig = new CacheExtensionConfig();
        // Removing html from the extension config leaves html files out of the extensions the
        // cache handles.
        extensionConfig.removeExtension("html");
        builder.setCacheExtensionConfig(extensionConfig);

        WebViewCacheInterceptorInst.getInstance().init(builder);
    }

    public void loadUrl(MyWebView myWebView, String url) {
        myWebView.loadUrl(url);

        // The request-object interception callback targets Lollipop, so older devices also give
        // the interceptor the URL and user agent directly.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebViewCacheInterceptorInst.getInstance().loadUrl(url, myWebView.getSettings().getUserAgentString());
        }
    }

}
