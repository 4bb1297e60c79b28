/*
 * Sends a POST with a parameter map through the HTTP helper matching the channel type in
 * HandleSdkUtils. The outcome goes back through a platform ICallback: code 1 with the response
 * text under "msg", or code 0 with an error message. For a type other than FX or BN no request is
 * sent and the callback never runs.
 */
package com.jaltano.channel.utils;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.iapi.ICallback;

public class OkHttpUtils {


    /**
     * 兼容渠道网络请求
     *
     * @param url      地址
     * @param map      参数
     * @param callback Platform的接口
     */
    public static void post(final String url, final HashMap<String, Object> map, final ICallback callback) {
        if (HandleSdkUtils.SdkType.FX.equals(HandleSdkUtils.getInstance().getSdkType())) {
            fxPost(url, map, callback);
        } else if (HandleSdkUtils.SdkType.BN.equals(HandleSdkUtils.getInstance().getSdkType())) {
            bnPost(url, map, callback);
        }
    }

    /**
     * BN渠道网络请求
     *
     * @param url
     * @param map
     * @param callback
     */
    private static void bnPost(final String url, final HashMap<String, Object> map, final ICallback callback) {
        BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
        // A new BnHttpHelper is built for each request, and the response object is turned into
        // text with toString.
        bnHttpHelper.doPost(url, map, new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object data, int respCode, String msg) {
                try {
                    callback.onFinished(1, ChannelUtils.jsonMsg(data.toString()));
                } catch (Throwable ignore) {
                    callback.onFinished(0, ChannelUtils.jsonMsg("数据解析失败"));
                }
            }

            @Override
            public void onError(Object data, int respCode, String msg) {
                // The superclass handler runs first, then the caller gets code 0 with the helper's
                // msg.
                super.onError(data, respCode, msg);
                callback.onFinished(0, ChannelUtils.jsonMsg(msg));
            }
        });
    }

    /**
     * Platform渠道网络请求
     *
     * @param url
     * @param map
     * @param callback
     */
    private static void fxPost(final String url, final HashMap<String, Object> map, final ICallback callback) {
        // The string the client passes back is forwarded as msg on both success and failure.
        OkHttpClientInstance.getInstance().post(url, map, new OkHttpInterface.CallBack() {
            public void onSuccess(int errorCode, Call call, Response response, String e) {
                callback.onFinished(1, ChannelUtils.jsonMsg(e));
            }

            public void onFailure(int errorCode, Call call, String e) {
                callback.onFinished(0, ChannelUtils.jsonMsg(e));
            }
        });
    }
}
