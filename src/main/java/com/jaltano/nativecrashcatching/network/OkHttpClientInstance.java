/*
 * Sends form POST and query-string GET requests asynchronously through OkHttp and hands results
 * back on the Android main thread. Each request builds a fresh client from setSSL and the
 * OkHttpInfo read timeout, adds headers through addHeaders, and enqueues with an
 * OkHttpClientCallBack. That callback wraps the caller's CallBack and uses the retry count and
 * expected "ret" value from OkHttpInfo to re-enqueue the same request before reporting. One
 * attempt counter is shared by the success and failure paths. The two-argument overloads use a
 * default OkHttpInfo.
 */
package com.jaltano.nativecrashcatching.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.entity.OkHttpInfo;
import com.jaltano.nativecrashcatching.utils.ApkInfoUtils;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpClientInstance {
    private static final OkHttpClientInstance instance = new OkHttpClientInstance();

    public static OkHttpClientInstance getInstance() {
        return instance;
    }

    /**
     * 根据设置的超时时间创建对应的请求对象
     * @param time 超时时间，单位(秒)
     * @return OkHttpClient
     */
    private OkHttpClient getOkHttpClient(long time) {
        // A new client is built for every call, so the OkHttpInfo timeout applies only to this
        // request. The connect timeout is fixed at 10 seconds, while the read timeout is time
        // seconds.
        OkHttpClient.Builder build = new OkHttpClient().newBuilder();
        setSSL(build);
        return build.connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(time, TimeUnit.SECONDS)
                    .build();
    }

    /**
     * 添加固定头部信息
     *
     * @param headerData 头部信息
     */
    private Request.Builder addHeaders(HashMap<String, Object> headerData) {
        Request.Builder request = new Request.Builder();

        // 固定头部信息
        request.addHeader("Accept-Language", ApkInfoUtils.getLanguage());

        // 根据不同业务添加头部信息
        if (null != headerData) {
            Set<String> keySet = headerData.keySet();
            // addHeader appends rather than replaces, so a key equal to Accept-Language yields two
            // values for it, and a null value is sent as the text "null".
            for (String key : keySet) {
                request.addHeader(key, String.valueOf(headerData.get(key)));
            }
        }

        return request;
    }

    public Call post(String url, HashMap<String, Object> data, final OkHttpInterface.CallBack callBack) {
        return post(url, data, new OkHttpInfo(), callBack);
    }

    /**
     * okhttp post请求网络
     *
     * @param url      请求地址
     * @param data     post参数
     * @param callBack 回调
     */
    public Call post(String url, HashMap<String, Object> data, OkHttpInfo okHttpInfo, final OkHttpInterface.CallBack callBack) {
        try {
            FormBody.Builder fromBody = new FormBody.Builder();
            if (null != data) {
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    // Values pass through String.valueOf, so 1 becomes "1" and null becomes
                    // "null"; when data is null the body is an empty form.
                    fromBody.add(key, String.valueOf(data.get(key)));
                }
            }

            FormBody build = fromBody.build();

            Request.Builder request = addHeaders(okHttpInfo.getHeaderData());

            Request req = request
                    .url(url)
                    .post(build)
                    .build();

            Call call = getOkHttpClient(okHttpInfo.getTime()).newCall(req);
            // The call runs on OkHttp's threads, so this method returns at once and the outcome
            // reaches callBack later on the main thread.
            call.enqueue(new OkHttpClientCallBack(callBack, okHttpInfo));

            return call;
        } catch (Throwable e) {
            e.printStackTrace();
            // An error while building or enqueuing calls back at once on the calling thread, with
            // code -1 and no Call, not through the main-thread handler.
            callBack.onFailure(-1, null,"\u8c03\u7528\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef");
        }
        return null;
    }

    public Call get(String url, HashMap<String, Object> data, final OkHttpInterface.CallBack callBack) {
        return get(url, data, new OkHttpInfo(), callBack);
    }

    public Call get(String url, HashMap<String, Object> data, OkHttpInfo okHttpInfo, final OkHttpInterface.CallBack callBack) {
        StringBuilder params = new StringBuilder();
        try {
            if (null != data) {
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    if (params.length() > 0) {
                        params.append("&");
                    }
                    // Keys are written as they are and only values are URL-encoded, e.g. {a=1,
                    // b="x y"} gives a=1&b=x+y; the pair order follows HashMap iteration.
                    params.append(String.format("%s=%s", key,
                            URLEncoder.encode(String.valueOf(data.get(key)), "utf-8")));
                }
            }

            // Empty params append nothing; otherwise "?" joins them to the url, e.g. base +
            // "?a=1&b=x+y".
            url = String.format("%s%s", url, TextUtils.isEmpty(params) ? params.toString() : "?" + params.toString());

            Request.Builder request = addHeaders(okHttpInfo.getHeaderData());
            okhttp3.Request request1 = request.url(url).build();

            Call call = getOkHttpClient(okHttpInfo.getTime()).newCall(request1);
            call.enqueue(new OkHttpClientCallBack(callBack, okHttpInfo));

            return call;
        } catch (Throwable throwable) {
            // Unlike post, a failure here only prints the stack trace and returns null without
            // calling callBack.
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Passed to enqueue as the callback for every attempt of one request. Because num counts
     * retries across both the success and failure paths, info.getRetryNum() caps the total number
     * of extra attempts.
     */
    private class OkHttpClientCallBack extends OkHttpInterface {
        private OkHttpInterface.CallBack callBack;
        private OkHttpInfo info;
        private int num = 0;
        private OkHttpClientCallBack(OkHttpInterface.CallBack callBack, OkHttpInfo info) {
            this.callBack = callBack;
            this.info = info;
        }

        @Override
        public void onSuccess(final int code, final Call call, final Response response, final String data) {
            try {
                if (!TextUtils.isEmpty(data)) {
                    int ret = -1;
                    try {
                        ret = new JSONObject(data).optInt("ret", -1);
                    } catch (Throwable e) {
                        // A body that is not JSON reads as -1, like a body without "ret".
                        e.printStackTrace();
                    }

                    // Retries when a ret is expected (-999 turns the check off), attempts remain,
                    // and the body's ret differs. E.g. with retryNum 2, expected ret 1 and bodies
                    // reading ret 0, the request is re-sent twice and the third body is delivered
                    // anyway. An empty body skips the check and is delivered.
                    if (info.getRet() != -999 && num < info.getRetryNum() && ret != info.getRet()) {
                        num = num + 1;
                        // Re-sends the same Request with a fresh client and this same callback
                        // object, so num keeps counting.
                        getOkHttpClient(info.getTime()).newCall(call.request()).enqueue(this);
                        return;
                    }
                }

                // Delivery moves to the main looper, and any exception thrown by callBack is
                // caught there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != callBack) {
                                callBack.onSuccess(code, call, response, data);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                });
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onFailure(final int code, final Call call, final String msg) {
            // Failures retry up to the same limit, drawing on whatever the success-path retries
            // have already used of the counter.
            if (num < info.getRetryNum()) {
                num = num + 1;
                getOkHttpClient(info.getTime()).newCall(call.request()).enqueue(this);
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (null != callBack) {
                            callBack.onFailure(code, call,msg);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        }
    }

    public void setSSL(OkHttpClient.Builder builder) {
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates,
            // and the first trust manager is taken as the X509 one.
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,  new TrustManager[]{trustManager}, new SecureRandom());

            // If any step above throws, the builder keeps OkHttp's default socket factory.
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Throwable e) {
            // ignore
        }
    }
}
