/*
 * Routes URLs that a WebView tries to open to one of several listeners, chosen by scheme, and
 * reports page start, finish and errors to a BnOnProgressListener. The scheme is the text before
 * the first colon and is matched case-sensitively, and a URL with no colon is blocked outright.
 * http and https URLs whose last dot-separated part matches an entry of the fileEndings string
 * array, which is loaded once in the constructor, go to httpFileEndResult, and other web URLs go
 * to httpInterceptResult.
 */
package com.jaltano.sdk.ui.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.UIManager;

public final class BnWebViewClient extends WebViewClient {
    private InterceptResultListener customInterceptListener;
    private HttpInterceptCallback httpInterceptListener;
    private ExternalInterceptListener externalInterceptListener;
    private FileChoseCallback telInterceptListener;
    private BnOnProgressListener progressListener;

    /**
     * Read from resources once and compared exactly with the text after the URL's last dot.
     */
    private String[] fileExtensions;

    public BnWebViewClient(Context context) {
        fileExtensions = context.getResources().getStringArray(UIManager.getArray(context, BnR.FileEndings.fileEndings));
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] scheme = url.split(":");
            if (scheme.length > 1) {
                switch (scheme[0]) {
                    // A URL of the form "<scheme>://a/b" splits into [scheme, a, b], and the whole
                    // array is passed on.
                    case "f23ed13e":
                        //自定义标识
                        String[] customSplit = url.split("://|/");
                        if (customSplit.length > 1 && customInterceptListener != null) {
                            customInterceptListener.interceptResult(customSplit);
                            return true;
                        }
                        break;
                    case "https":
                    case "http":
                        //先检测文件类型,再检测http地址
                        String[] fileEnd = url.split("\\.");
                        for (int i=0; i < fileExtensions.length; i++) {
                            if (fileEnd[fileEnd.length - 1].equals(fileExtensions[i])){
                                if (httpInterceptListener !=null){
                                    httpInterceptListener.httpFileEndResult(url);
                                }
                                // Blocks the load even when no listener is set.
                                return true;
                            }
                        }

                        String[] httpSplit = url.split("://|/");
                        if (httpSplit.length > 1) {
                            if (httpInterceptListener !=null){
                                return httpInterceptListener.httpInterceptResult(url);
                            }
                            return true;
                        }
                        break;
                    // Without an external listener, a weixin URL falls through to the default
                    // WebView handling.
                    case "weixin":
                        //微信标识
                        if (externalInterceptListener != null) {
                            externalInterceptListener.externalInterceptResult("weixin", url);
                            return true;
                        }
                        break;
                    // Needs exactly one colon: "tel:123" is handed on, while "tel:1:2" falls
                    // through to the default handling.
                    case "tel":
                        //电话标识
                        if (scheme.length == 2 && telInterceptListener != null) {
                            telInterceptListener.telInterceptResult(url);
                            return true;
                        }
                        break;
                    // Any other scheme, including an upper-case "HTTP", goes to
                    // otherInterceptResult on the same listener that handles tel.
                    default:
                        //用户其他标识
                        if (telInterceptListener != null) {
                            telInterceptListener.otherInterceptResult(url);
                            return true;
                        }
                        break;
                }
            } else {
                //没有scheme时直接拦截
                return true;
            }
        }
        // Reached for an empty URL or for any case above that did not return.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressListener != null) {
            progressListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (progressListener != null) {
            progressListener.onPageFinished(view, url);
        }
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();//证书错误时停止加载
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The error is logged only on Android M and later, but progressListener is told of it on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BnLog.w("webviewClient", "onReceivedError: " + failingUrl + "    " + description);
        }

        if (progressListener != null) {
            progressListener.onPageError(view);
        }
    }

    public void setCustomInterceptListener(InterceptResultListener customInterceptListener) {
        this.customInterceptListener = customInterceptListener;
    }

    public void setHttpInterceptListener(HttpInterceptCallback httpInterceptListener) {
        this.httpInterceptListener = httpInterceptListener;
    }

    public void setExternalInterceptListener(ExternalInterceptListener externalInterceptListener) {
        this.externalInterceptListener = externalInterceptListener;
    }

    public void setTelInterceptListener(FileChoseCallback telInterceptListener) {
        this.telInterceptListener = telInterceptListener;
    }

    public void setProgressListener(BnOnProgressListener progressListener) {
        this.progressListener = progressListener;
    }


}
