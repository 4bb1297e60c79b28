/*
 * Wraps OkHttp for form POSTs, query-string GETs and ranged downloads, with optional retries set
 * through a nested Builder. Each GET or POST runs on a client derived from OkHttpClientManager's
 * shared client, using the Builder's read timeout. Results come back through BnCallBack. Success
 * runs on the main thread and is passed to an HttpCallBack. A failure either re-enqueues the same
 * callback object under the retry rules or is posted to the main thread as an error. An optional
 * HttpViewListener is told when a request starts, succeeds or finally fails.
 */
package com.jaltano.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.jaltano.sdk.statistics.BnLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BnHttpHelper {

    /**
     * Settings and retry counters come from the Builder. Retries decrement the counters in place,
     * so they are used up across all requests made by this helper.
     */
    private Builder builder;
    /**
     * Holds the most recent call. Each retry replaces it, so cancel() reaches whichever attempt is
     * in flight.
     */
    private Call call;

    private BnHttpHelper() {}

    private BnHttpHelper(Builder builder){
        this.builder = builder;
    }

    /**
     * When requestTime has this value, failed requests are retried without limit.
     */
    public static final int HTTP_RETRY_ALWAYS = -2;

    /**
     * 设置ssl
     *
     * @param builder
     */
    private void setSSL(OkHttpClient.Builder builder) {
        // Any exception here is swallowed, and the builder keeps its default socket factory.
        try {
            // verify server certificates against the system trust store
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sc.getSocketFactory(), trustManager);
        } catch (Throwable e) {
        }
    }

    private void requestStart(){
        if(builder.httpViewListener != null){
            builder.httpViewListener.start();
        }
    }

    private void requestSucess(){
        if(builder.httpViewListener != null){
            builder.httpViewListener.sucess();
        }
    }

    private void requestFail(){
        if(builder.httpViewListener != null){
            builder.httpViewListener.fail();
        }
    }

    /**
     * 执行post请求、异步请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public void doPost(final String url, final HashMap<String, Object> params, final HttpCallBack callback) {
        BnLog.d("okhttp", "post: "+url);
        requestStart();
        call = post(url, params);
        // A one-element array lets the anonymous callback advance the index across retries,
        // because every retry enqueues the same callback object.
        final int[] retryIndex = new int[]{0};
        call.enqueue(new BnCallBack() {
            @Override
            public void onSuccess(String response) {
                BnLog.d("okhttp", "post onSuccess: "+url + " " + response);
                try {
                    requestSucess();
                    if(callback != null)
                        callback.onResponse(response);
                } catch (IOException e) {//数据解析发生异常进行返回
                    if(callback != null)
                        callback.onError(null, -1, "解析数据异常");
                    BnLog.catchLog(e);
                }
            }

            @Override
            public void onFail(int retCode, String msg) {
                super.onFail(retCode, msg);
                BnLog.d("okhttp", "post onFail: "+url + "  " + retCode + "   "+msg);
                if(!builder.needRetry){
                    getErrorResult(callback, retCode, msg);
                }else{
                    // Retrying without limit takes precedence over any per-URL counts.
                    if(builder.requestTime == HTTP_RETRY_ALWAYS){
                        call = post(url, params);
                        call.enqueue(this);
                    }else if(builder.requestTimes != null && builder.requestTimes.length > 0){
                        // Skips urls whose counts are used up. Example with requestTimes {1,2} and
                        // urls {a,b}: the first failure retries a and leaves {0,2}. The second
                        // skips to b and leaves {0,1}, and the third retries b again and leaves
                        // {0,0}. The fourth moves the index past the end and reports the error.
                        while (retryIndex[0]< builder.requestTimes.length && builder.requestTimes[retryIndex[0]] <= 0){
                            retryIndex[0]++;
                        }
                        if(retryIndex[0] < builder.requestTimes.length){
                            if(builder.requestTimes[retryIndex[0]] > 0){
                                builder.requestTimes[retryIndex[0]] = builder.requestTimes[retryIndex[0]] - 1;
                                // The same index selects the url, so requestUrls needs at least as
                                // many entries as requestTimes.
                                call = post(builder.requestUrls[retryIndex[0]], params);
                                call.enqueue(this);
                            }else{
                                getErrorResult(callback, retCode, msg);
                            }
                        }else{
                            getErrorResult(callback, retCode, msg);
                        }
                    }else{
                        // A plain countdown on the original url. With the default requestTime of
                        // 1, setNeedRetry(true) gives exactly one retry.
                        if(builder.requestTime > 0){
                            builder.requestTime = builder.requestTime - 1;
                            call = post(url, params);
                            call.enqueue(this);
                        }else{
                            getErrorResult(callback, retCode, msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Errors are posted to the main thread so the listener and callback see them on the same
     * thread as successes. Exceptions they throw are logged, not rethrown.
     */
    private void getErrorResult(final HttpCallBack callback, final int retCode, final String msg){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    requestFail();
                    if(callback != null)
                        callback.onError(null, retCode, msg);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        });
    }

    /**
     * Keys are trimmed and values stringified into a form body. A null map sends an empty form.
     */
    public Call post(final String url, final HashMap<String, Object> params) {
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();

        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                formEncodingBuilder.add(entry.getKey().trim(), String.valueOf(entry.getValue()));
            }
        }

        FormBody requestBody = formEncodingBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Each call gets a derived client with this helper's read timeout in seconds, and the
        // shared client itself is left unchanged.
        Call call = OkHttpClientManager.getInstance().getOkHttpClient().newBuilder().readTimeout(builder.time, TimeUnit.SECONDS).build().newCall(request);
        return call;
    }

    /**
     * 异步的GET请求
     *
     * @param url
     */
    public void doGet(final String url, final HashMap<String, Object> params, final HttpCallBack callback) {
        BnLog.d("okhttp", "get: "+url);
        requestStart();
        call = httpget(url, params);
        // Uses the same retry rules as doPost, rebuilding the GET through httpget with the same
        // params on each attempt.
        final int[] retryIndex = new int[]{0};
        call.enqueue(new BnCallBack() {
            @Override
            public void onSuccess(String response) {
                BnLog.d("okhttp", "get onSuccess: "+response);
                try {
                    requestSucess();
                    if(callback != null)
                        callback.onResponse(response);
                } catch (IOException e) {//数据解析发生异常进行返回
                    if(callback != null)
                        callback.onError(null, -1, "解析数据异常");
                }
            }

            @Override
            public void onFail(int retCode, String msg) {
                super.onFail(retCode, msg);
                BnLog.d("okhttp", "get onFail: "+retCode + "    "+msg);
                if(!builder.needRetry){
                    getErrorResult(callback, retCode, msg);
                }else{
                    if(builder.requestTime == HTTP_RETRY_ALWAYS){
                        call = httpget(url, params);
                        call.enqueue(this);
                    }else if(builder.requestTimes != null && builder.requestTimes.length > 0){
                        while (retryIndex[0]< builder.requestTimes.length && builder.requestTimes[retryIndex[0]] <= 0){
                            retryIndex[0]++;
                        }
                        if(retryIndex[0] < builder.requestTimes.length){
                            if(builder.requestTimes[retryIndex[0]] > 0){
                                builder.requestTimes[retryIndex[0]] = builder.requestTimes[retryIndex[0]] - 1;
                                call = httpget(builder.requestUrls[retryIndex[0]], params);
                                call.enqueue(this);
                            }else{
                                getErrorResult(callback, retCode, msg);
                            }
                        }else{
                            getErrorResult(callback, retCode, msg);
                        }
                    }else{
                        if(builder.requestTime > 0){
                            builder.requestTime = builder.requestTime - 1;
                            call = httpget(url, params);
                            call.enqueue(this);
                        }else{
                            getErrorResult(callback, retCode, msg);
                        }
                    }
                }
            }
        });
    }


    public Call httpget(String url, final HashMap<String, Object> params) {
        if (params != null) {
            // A non-null but empty map still appends a bare "?".
            url += "?" + getUrlParamsByMap(params);
        }
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = OkHttpClientManager.getInstance().getOkHttpClient().newBuilder().readTimeout(builder.time, TimeUnit.SECONDS).build().newCall(request);
        return call;
    }

    // 根据Map的key和value构造带参数的url
    public static String getUrlParamsByMap(HashMap<String, Object> params) {
        if (params == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // As in post, values go through String.valueOf, so a null value is sent as the text "null".
            String value = String.valueOf(entry.getValue());
            // Only values are URL-encoded as UTF-8, and keys go in as given, so {"q": "a b"}
            // becomes "q=a+b". If encoding throws, the raw value is used.
            try {
                value = URLEncoder.encode(value, "utf-8");
            } catch (Throwable e) {
                BnLog.d("okhttp", "getUrlParamsByMap fail, value : "+value);
            }
            sb.append(entry.getKey() + "=" + value);
            sb.append("&");
        }
        String s = sb.toString();
        // Drops the separator left after the last pair. An empty map yields an empty result.
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Cancels only the current attempt. OkHttp reports a cancelled call as a failure, so it passes
     * through onFail and the retry rules like any other failure.
     */
    public void cancel(){
        if(call != null){
            call.cancel();
        }
    }

    /**
     * Starts an asynchronous download from byte start_pos using a Range header, with a fixed
     * 60-second read timeout rather than the Builder's. If the request cannot be built,
     * callback.onFailure is called at once with a null Call and the method returns null. If
     * enqueueing throws, the error is only logged and null is returned.
     */
    public Call download(String url, DownloadListener listener, long start_pos, Callback callback){
        Request request;
        try{
            request = new Request.Builder()
                    .url(url)
                    .header("RANGE", "bytes="+start_pos+"-")
                    .header("Connection", "close")
                    .build();
        }catch (Throwable e){
            BnLog.catchLog(e);
            callback.onFailure(null, new IOException(e.getMessage()));
            return null;
        }
        try{
            Call call = OkHttpClientManager.getInstance().getOkHttpClient().newBuilder().readTimeout(60, TimeUnit.SECONDS).build().newCall(request);
            call.enqueue(callback);
            return call;
        }catch(Throwable e){
            BnLog.catchLog(e);
        }
        return null;
    }

    public static class Builder{

        private HttpViewListener httpViewListener;

        /**
         * Read timeout in seconds, applied to every GET and POST.
         */
        private long time = 15;

        // retries left for the request url; HTTP_RETRY_ALWAYS retries without limit
        private int requestTime = 1;
        // retry urls, tried in order, each with its count from requestTimes
        private String[] requestUrls;
        /**
         * Indexed in parallel with requestUrls. When non-null and non-empty, it is used instead of
         * requestTime, unless requestTime is HTTP_RETRY_ALWAYS.
         */
        private int[] requestTimes;
        /**
         * While false, failures go straight to the error callback whatever the counts are.
         */
        private boolean needRetry = false;

        public Builder setTime(long time){
            this.time = time;
            return this;
        }

        public Builder setNeedRetry(boolean needRetry){
            this.needRetry = needRetry;
            return this;
        }

        public Builder setRequestTime(int requestTime,boolean needRetry){
            this.requestTime = requestTime;
            this.needRetry = needRetry;
            return this;
        }

        /**
         * Turns retry on. The arrays are kept by reference, so retries consume the caller's own
         * count array.
         */
        public Builder setRequestTime(int[] requestTimes, String[] requestUrls){
            this.requestTimes = requestTimes;
            this.requestUrls = requestUrls;
            this.needRetry = true;
            return this;
        }

        public Builder setHttpViewListener(HttpViewListener httpViewListener){
            this.httpViewListener = httpViewListener;
            return this;
        }

        /**
         * The helper keeps this Builder itself, so helpers built from one Builder share its
         * settings and retry counters.
         */
        public BnHttpHelper build(){
            return new BnHttpHelper(this);
        }

    }
}
