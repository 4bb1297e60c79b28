/*
 * A standalone activity that sets up the cache interceptor with its own directory and size, then
 * shows one X5 WebView loading PAGE_URL. Every resource request goes through the interceptor, with
 * no URL replacement and no page callbacks. The interceptor is initialised in onCreate before
 * initView starts the load, because both interception callbacks use the singleton.
 */
package com.jaltano.h5sdk.cache;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {
    public static String PAGE_URL = "https://www.game-portal.example";
    private WebView webView;
    private WebSettings settings;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(getApplicationContext());
        // The cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes, which fits in int
        // arithmetic, and is kept in "x5_cache", apart from the manager's directory.
        builder.setCachePath(new File(getExternalFilesDir("x5_cache").getPath()))
                .setCacheSize(100 * 1024 * 1024)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20)
                .setCacheType(CacheType.FORCE);
        WebViewCacheInterceptorInst.getInstance().init(builder);

        initView();
    }


    private void initView() {
        webView = new WebView(MainActivity.this);
        setContentView(webView);

        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load.
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestAdapter.adapter(request)));
            }
        });
        webView.loadUrl(PAGE_URL);

        // Below Lollipop the interceptor is also handed the URL and user agent, as in
        // CacheWebViewManager.loadUrl.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebViewCacheInterceptorInst.getInstance().loadUrl(PAGE_URL, webView.getSettings().getUserAgentString());
        }
    }
}
