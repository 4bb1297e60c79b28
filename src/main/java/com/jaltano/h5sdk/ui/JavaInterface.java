/*
 * Links the game page's JavaScript to BnOlEngineAdapter in both directions. Each
 * @JavascriptInterface method hands the page's call and its raw string to the engine singleton.
 * The engine answers through the BnOlEngineCallBack methods, which build a script call from the
 * result and run it in the WebView on the UI thread. The Activity and MyWebView are static and
 * shared by every instance. setActivity and setWebView must both have run before any answer can
 * reach the page.
 */
package com.jaltano.h5sdk.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.h5sdk.webview.MyWebView;
import com.jaltano.sdk.platform.BnOlEngineAdapter;
import com.jaltano.sdk.platform.BnOlEngineCallBack;

import org.json.JSONObject;

/**
 * 游戏页面的 JS 接口 (window.android)：调用交给 BnOlEngineAdapter，
 * 结果以同名页面函数回调，如 sdkLoginCallBack(result)。
 */
public class JavaInterface implements BnOlEngineCallBack {

    /**
     * Both fields are static, so the last setActivity or setWebView call applies to every
     * instance. Both stay null until set.
     */
    private static Activity mActivity;
    private static MyWebView mWebView;

    /**
     * Needs no arguments, so the object can be created before the statics are set, and in any
     * order relative to them.
     */
    public JavaInterface() {
    }

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static void setWebView(MyWebView webView) {
        mWebView = webView;
    }

    /**
     * initEngine is called before each forwarded call with the current mActivity and this object.
     * A call made before setActivity therefore passes a null Activity.
     */
    private BnOlEngineAdapter engine() {
        BnOlEngineAdapter.getInstance().initEngine(mActivity, this);
        return BnOlEngineAdapter.getInstance();
    }

    /**
     * 在UI线程调用页面函数
     */
    private void callPage(final String function, String result) {
        // JSONObject.quote turns the result into a JS string literal with quotes and backslashes
        // escaped. For example, the result {"code":0} gives sdkLoginCallBack("{\"code\":0}"), so
        // the page function receives text and must parse it itself.
        final String script = function + "(" + JSONObject.quote(result) + ")";
        H5Common.showLog("H5Game callback : " + script);
        // The script is logged first. If either static is unset, it is then dropped without
        // reaching the page.
        if (mActivity == null || mWebView == null) {
            return;
        }
        // WebView calls belong on the UI thread, so the call is posted there whichever thread the
        // engine answered on.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null callback means the script's return value is ignored.
                mWebView.evaluateJavascript(script, null);
            }
        });
    }

    @JavascriptInterface
    public void sdkLogin() {
        engine().sdkLogin();
    }

    @JavascriptInterface
    public void sdkLoginRsp(String loginInfo) {
        // loginInfo goes to the engine unchanged. No parsing or checks happen here, and the same
        // holds for the other string arguments below.
        engine().sdkLoginRsp(loginInfo);
    }

    @JavascriptInterface
    public void sdkLogout() {
        engine().sdkLogout();
    }

    @JavascriptInterface
    public void sdkPay(String orderInfo) {
        engine().sdkPay(orderInfo);
    }

    @JavascriptInterface
    public void sdkCreateRole(String roleInfo) {
        engine().sdkCreateRole(roleInfo);
    }

    @JavascriptInterface
    public void sdkUpdateRole(String roleInfo) {
        engine().sdkUpdateRole(roleInfo);
    }

    @JavascriptInterface
    public void sdkInitRole(String roleInfo) {
        engine().sdkInitRole(roleInfo);
    }

    @JavascriptInterface
    public void sdkGetGameId() {
        // Returns void, so the page cannot read a value from this call. Any answer has to come
        // back through one of the callback methods below.
        engine().sdkGetGameId();
    }

    @JavascriptInterface
    public void sdkGetChannelID() {
        engine().sdkGetChannelID();
    }

    @JavascriptInterface
    public void sdkGetAppId() {
        engine().sdkGetAppId();
    }

    @JavascriptInterface
    public void sdkGetAppInfo() {
        engine().sdkGetAppInfo();
    }

    /**
     * Triggered by the engine, not by the page. No bridge method in this class starts init
     * directly, but engine() runs initEngine before each call.
     */
    @Override
    public void sdkInitCallBack(String initResult) {
        callPage("sdkInitCallBack", initResult);
    }

    @Override
    public void sdkLoginCallBack(String loginResult) {
        callPage("sdkLoginCallBack", loginResult);
    }

    @Override
    public void sdkLoginRspCallBack(String loginRspResult) {
        callPage("sdkLoginRspCallBack", loginRspResult);
    }

    @Override
    public void sdkLogoutCallBack(String logoutResult) {
        callPage("sdkLogoutCallBack", logoutResult);
    }

    @Override
    public void sdkPayCallBack(String payResult) {
        callPage("sdkPayCallBack", payResult);
    }

    @Override
    public void sdkGetGameIdCallBack(String gameId) {
        callPage("sdkGetGameIdCallBack", gameId);
    }

    @Override
    public void sdkGetChannelIDCallBack(String channelId) {
        callPage("sdkGetChannelIDCallBack", channelId);
    }

    @Override
    public void sdkGetAppIdCallBack(String appId) {
        callPage("sdkGetAppIdCallBack", appId);
    }

    @Override
    public void sdkGetAppInfo(String info) {
        // This callback has no CallBack suffix and shares its name with the bridge method
        // sdkGetAppInfo(). The page function that receives the info must therefore also be named
        // sdkGetAppInfo.
        callPage("sdkGetAppInfo", info);
    }
}
