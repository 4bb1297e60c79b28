/*
 * Turns OkHttp's callback into two hooks. A successful HTTP status has its body read as a string
 * and passed to onSuccess on the main thread. Network failures, non-2xx statuses and exceptions
 * while reading go to onFail with -1 or the HTTP status code. The response is closed in every
 * case.
 */
package com.jaltano.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.jaltano.sdk.statistics.BnLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BnCallBack implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        BnLog.w("BnCallBack", "response fail: " + e.toString());
        onFail(-1, "服务器异常");
    }

    protected abstract void onSuccess(String response);

    protected void onFail(int retCode, String msg){}

    @Override
    public void onResponse(Call call, final Response response) {
        try {
            if (response.isSuccessful()) {
                // The body is read here, before the finally block closes the response, so the
                // posted runnable only needs the string.
                final String responseStr = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(responseStr);
                    }
                });
            }else{
                BnLog.w("BnCallBack", "response error: " + response.code()+"    "+response.message());
                // Unlike onSuccess, onFail runs on OkHttp's callback thread, not the main thread.
                onFail(response.code(), "服务器异常");
            }
        } catch (Throwable e) {
            BnLog.catchLog("BnCallBack", "response error", e);
            onFail(-1, "服务器异常");
        } finally {
            if(response != null)
                response.close();
        }
    }

}
