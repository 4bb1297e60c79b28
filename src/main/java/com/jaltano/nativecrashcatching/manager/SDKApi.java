/*
 * Routes every error upload, through one shared instance, to OkHttpClientInstance as a GET on the
 * full URL, with null as the middle argument.
 */
package com.jaltano.nativecrashcatching.manager;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;

public class SDKApi {

    private static final SDKApi instance = new SDKApi();

    public static SDKApi getInstance() {
        return instance;
    }

    public void upLoadErrMsg(String urlPath, OkHttpInterface.CallBack mHttpCallBack) {
        OkHttpClientInstance.getInstance().get(urlPath, null, mHttpCallBack);
    }
}
