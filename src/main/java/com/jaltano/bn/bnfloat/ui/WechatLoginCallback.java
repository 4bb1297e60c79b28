/*
 * Receives the WeChat login result and hands its code to the page's window.getWechatInfo by
 * evaluating JavaScript through the fragment.
 */
package com.jaltano.bn.bnfloat.ui;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 微信登录
 */

final class WechatLoginCallback implements ICallback {
    WechatLoginCallback(FloatDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }

    private FloatDetailsDialogFragment fragment;

    @Override
    public final void onFinished(int type, JSONObject data) {
        // optString yields a string even when code is absent, so the script call is made either
        // way; the type argument is not used.
        String codeValue = data.optString("code");
        // 以JSON字符串字面量传入，避免脚本注入
        String method = "javascript:window.getWechatInfo(" + JSONObject.quote(codeValue) + ");";
        fragment.evaluateJs(method);
    }
}
