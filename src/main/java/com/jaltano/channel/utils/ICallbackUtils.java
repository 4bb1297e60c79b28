/*
 * Wraps a callback of either backend type and forwards onFinished to it. It picks the cast by
 * first checking that the backend's callback class can be loaded, then testing the object with
 * instanceof. A callback of neither type, or any Throwable raised during delivery, is logged and
 * not rethrown.
 */
package com.jaltano.channel.utils;

import com.jaltano.channel.sdk.ChannelCallback;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 过渡层回调
 *
 * @param <T>
 */
public class ICallbackUtils<T> {

    public T callBack;

    public ICallbackUtils(T m) {
        callBack = m;
    }

    public void onFinished(int code, JSONObject data) {
        try {
            if (ChannelUtils.existCallBack(HandleSdkUtils.SdkType.BN) && callBack instanceof ChannelCallback) {
                ((ChannelCallback) callBack).onFinished(code, data);
            } else if (ChannelUtils.existCallBack(HandleSdkUtils.SdkType.FX) && callBack instanceof ICallback) {
                ((ICallback) callBack).onFinished(code, data);
            } else {
                LogUtils.e("ICallbackUtils",  "callback fail, callBack type error");
            }
        } catch (Throwable t) {
            LogUtils.e("ICallbackUtils",  "callback fail, msg : " + t.getMessage());
        }
    }
}
