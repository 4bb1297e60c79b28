// Stand-in for ren.yale CacheWebView (ren.yale.android:cachewebviewlib, not served by any registry): a small working
// cache for a WebView's GET requests. Files with a configured ending are fetched through OkHttp with an
// okhttp3.Cache in the configured folder and size, and served again from there.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCacheInterceptor";
    private static final int FORCE_MAX_AGE_SECONDS = 365 * 24 * 3600;

    private final CacheExtensionConfig extensionConfig;
    private final CacheType cacheType;
    private final OkHttpClient client;
    private volatile String referer;
    private volatile String userAgent;

    private WebViewCacheInterceptor(Builder builder) {
        extensionConfig = builder.extensionConfig;
        cacheType = builder.cacheType;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cache(new Cache(builder.cachePath, builder.cacheSize))
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS);
        if (cacheType == CacheType.FORCE) {
            clientBuilder.addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "max-age=" + FORCE_MAX_AGE_SECONDS)
                    .build());
        }
        client = clientBuilder.build();
    }

    void loadUrl(String url, String userAgent) {
        this.referer = url;
        this.userAgent = userAgent;
    }

    WebResourceResponse interceptRequest(String url, Map<String, String> headers) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        String extension = getExtension(httpUrl);
        if (!extensionConfig.canCache(extension)) {
            return null;
        }
        try {
            Request.Builder request = new Request.Builder().url(httpUrl);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    String name = header.getKey();
                    if (cacheType == CacheType.FORCE
                            && ("Cache-Control".equalsIgnoreCase(name) || "Pragma".equalsIgnoreCase(name))) {
                        continue;
                    }
                    request.header(name, header.getValue());
                }
            }
            if (userAgent != null && (headers == null || !containsIgnoreCase(headers, "User-Agent"))) {
                request.header("User-Agent", userAgent);
            }
            if (referer != null && (headers == null || !containsIgnoreCase(headers, "Referer"))) {
                request.header("Referer", referer);
            }
            Response response = client.newCall(request.build()).execute();
            ResponseBody body = response.body();
            if (response.code() != 200 || body == null) {
                response.close();
                return null;
            }
            MediaType mediaType = body.contentType();
            String mimeType = mediaType != null ? mediaType.type() + "/" + mediaType.subtype()
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            String encoding = mediaType != null && mediaType.charset() != null ? mediaType.charset().name() : null;
            WebResourceResponse resourceResponse = new WebResourceResponse(mimeType, encoding, body.byteStream());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> responseHeaders = new HashMap<>();
                for (String name : response.headers().names()) {
                    responseHeaders.put(name, response.header(name));
                }
                String reason = response.message();
                resourceResponse.setStatusCodeAndReasonPhrase(response.code(), reason == null || reason.isEmpty() ? "OK" : reason);
                resourceResponse.setResponseHeaders(responseHeaders);
            }
            return resourceResponse;
        } catch (Exception e) {
            Log.w(TAG, "interceptRequest fail, url: " + url + ", " + e.getMessage());
            return null;
        }
    }

    private static String getExtension(HttpUrl url) {
        List<String> segments = url.pathSegments();
        String name = segments.get(segments.size() - 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private static boolean containsIgnoreCase(Map<String, String> headers, String name) {
        for (String key : headers.keySet()) {
            if (name.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private File cachePath;
        private long cacheSize = 100 * 1024 * 1024L;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private CacheType cacheType = CacheType.NORMAL;
        private CacheExtensionConfig extensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "CacheWebViewCache");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig extensionConfig) {
            this.extensionConfig = extensionConfig;
            return this;
        }

        WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
