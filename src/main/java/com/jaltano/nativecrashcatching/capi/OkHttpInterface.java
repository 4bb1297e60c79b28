/*
 * Adapts OkHttp's Callback into two simpler abstract methods. onSuccess receives the status code
 * and the body, already read as a string. onFailure receives a code and a readable message.
 * Network errors arrive with code -1, and non-2xx replies keep their HTTP code and reason phrase.
 */
package com.jaltano.nativecrashcatching.capi;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkHttpInterface implements Callback {

    /**
     * Listener shape that SDKApi callers pass in. It mirrors the two abstract methods, but this
     * class does not implement it.
     */
    public interface CallBack {
        void onSuccess(int code, Call call, Response response, String body);

        void onFailure(int code, Call call, String message);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            String mErrorMsg;
            if (!TextUtils.isEmpty(e.getMessage())) {
                // Only the exact message "timeout" gets the timeout text. Any other non-empty
                // message is reported as a failed request, and a null or empty one gets the bare
                // network-error text.
                if (e.getMessage().equals("timeout")) {
                    mErrorMsg = "网络异常" + " , " + "连接超时";
                } else {
                    mErrorMsg = "网络异常" + " , " + "请求服务器失败";
                }
            } else {
                mErrorMsg = "网络异常";
            }
            onFailure(-1, call, mErrorMsg);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                String mBody;
                // A failure while reading the body goes through onFailure(Call, IOException), so
                // it reaches the subclass as code -1 rather than as a success.
                try {
                    mBody = response.body().string();
                } catch (IOException ioe) {
                    onFailure(call, ioe);
                    return;
                }
                onSuccess(response.code(), call, response, mBody);
            } else {
                String mErrorMsg;
                mErrorMsg = "服务器异常" + " , " + response.message();
                onFailure(response.code(), call, mErrorMsg);
            }
        } catch (Throwable e) {
            // Exceptions thrown by the subclass's onSuccess or onFailure are caught here and only
            // printed, so they never propagate back into OkHttp.
            e.printStackTrace();
        }
    }

    public abstract void onSuccess(int code, Call call, Response response, String body);

    public abstract void onFailure(int code, Call call, String message);
}
