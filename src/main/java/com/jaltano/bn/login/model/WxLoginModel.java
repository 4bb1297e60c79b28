/*
 * Wraps the WeChat open SDK for an authorization-code login, with all state kept in one shared
 * instance. init stores the app id, creates the API object and registers it. loginFromWx then
 * sends a SendAuth request and keeps the caller's callback, and loginCallBack later reports the
 * returned code to it. init must run before loginFromWx, because api is null until then. The
 * callback gets result 0 with {"code": token} on success, or 1 with an empty JSONObject when the
 * code is empty.
 */
package com.jaltano.bn.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.sdk.model.BaseSignModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

public class WxLoginModel extends BaseSignModel {
    private final String TAG = "WxLoginModel";
    /**
     * Eagerly created singleton; getInstance returns this same object, so every caller shares api,
     * the pending callback and the isLogin flag.
     */
    public static final WxLoginModel instance = new WxLoginModel();
    private IWXAPI api;
    private ICallback loginCallBack;
    private boolean isLogin = false;
    private String appID = "";

    public static WxLoginModel getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public String getAppID() {
        return this.appID;
    }

    public void init(Context context, String appID) {
        BnLog.d("WxLoginModel", "wx init start, appid : " + appID);
        this.appID = appID;
        api = WXAPIFactory.createWXAPI(context, appID, true);
        api.registerApp(appID);
    }

    public void loginFromWx(ICallback callBack) {
        BnLog.d("WxLoginModel", "wx login start");
        // When WeChat is not installed, only a toast is shown: the callback is neither stored nor
        // called, and isLogin keeps its previous value.
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("请检查是否已安装微信App");
            return;
        }
        this.loginCallBack = callBack;
        // Stays true from sending the request until loginCallBack runs.
        isLogin = true;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    public void loginCallBack(String token) {
        try {
            BnLog.d("WxLoginModel", "wx login callback start. code : "+ token);
            // Cleared before the empty check, so a failed or cancelled auth also ends the pending
            // login; the caller hears of it with an empty code.
            isLogin = false;
            if (TextUtils.isEmpty(token)) {
                BnLog.d("WxLoginModel", "wx login fail");
                if (loginCallBack != null) {
                    loginCallBack.onFinished(1, new JSONObject());
                }
                return;
            }
            BnLog.d("WxLoginModel", "wx login success");
            if (loginCallBack != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", token);
                loginCallBack.onFinished(0, jsonObject);   // 登录成功回传授权code
                // Runs only on success with a non-null callback, after the code has been handed
                // over.
                api.unregisterApp();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
