/*
 * Receives the plugin manager's outcome for one mini program request. onFinish packs the app id,
 * host package name, mini program id, decoded URL and type into a Bundle. It then starts
 * MiniJumpActivity inside the plugin package. onClose only logs. selectResult reports the user's
 * install choice back to the page through JavaScript. Every step logs through the BnWebView, and
 * failures are caught and sent to BnLog instead of being thrown.
 */
package com.jaltano.sdk.ui.widget;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.jaltano.bn.utils.PluginManager;
import com.jaltano.sdk.statistics.BnLog;

import java.net.URLDecoder;

/**
 * Callback for plugin initialisation that opens the mini program screen inside the plugin package,
 * and reports the install prompt result back to the page.
 */
final class PluginInitCallback implements PluginManager.OnPluginInitCallBack {

    /**
     * Stores the request's values as given; they are read only later, when a callback fires.
     */
    PluginInitCallback(BnWebView webView, String appId, String miniId, String miniUrl, int miniType) {
        this.webView = webView;
        this.appId = appId;
        this.miniId = miniId;
        this.miniUrl = miniUrl;
        this.miniType = miniType;
    }

    /**
     * Builds the launch intent and starts it; nothing is retried if a step fails.
     */
    public final void onFinish() {
        try {
            this.webView.showLog("start open plugin");
            BnWebView view = this.webView;
            // The Bundle keys and their types form the contract with the plugin's activity: four
            // strings plus the int "miniprogramType".
            Bundle bundle = new Bundle();
            bundle.putString("app_id", this.appId);
            // This is the host app's own package name, taken from the web view's context, not the
            // plugin's.
            bundle.putString("package_name", view.context.getPackageName());
            bundle.putString("mini_id", this.miniId);
            // miniUrl arrives URL-encoded and is decoded as UTF-8 here; a malformed escape throws
            // and is caught below, so the activity is not started.
            bundle.putString("mini_url", URLDecoder.decode(this.miniUrl, "UTF-8"));
            bundle.putInt("miniprogramType", this.miniType);

            // The activity class name is fixed, while the package comes from PluginManager, so
            // this only works once the plugin is installed.
            ComponentName componentName = new ComponentName(PluginManager.getInstance().getPluginPN(), "com.jaltano.mini.MiniJumpActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.putExtras(bundle);

            // The activity is started from the web view's context; any exception here is caught
            // just below.
            view.context.startActivity(intent);
        } catch (Throwable e) {
            this.webView.showLog("open plugin error , " + e.getMessage());
            BnLog.catchLog(e);
        }

    }

    /**
     * Closing the install prompt only writes a log line; no script reaches the page.
     */
    public final void onClose() {
        this.webView.showLog("install plugin tips , close");
    }

    /**
     * Runs the page's window.selectCallBack with both flags as JavaScript boolean literals, for
     * example "window.selectCallBack(true, false)".
     */
    public final void selectResult(boolean isAgree, boolean isInstall) {
        this.webView.showLog("install plugin selectResult, isAgree : " + isAgree + ", isInstall : " + isInstall);
        // Booleans concatenate as true or false, so the script needs no quoting.
        final String script = "window.selectCallBack(" + isAgree + ", " + isInstall + ")";
        // Posted to the WebView so the script runs on the view's UI thread, whatever thread calls
        // selectResult.
        this.webView.getWebView().post(new Runnable() {
            public final void run() {
                try {
                    // evaluateJavascript exists only from API 19, so older devices run the script
                    // through loadUrl instead.
                    if (Build.VERSION.SDK_INT < 19) {
                        webView.getWebView().loadUrl("javascript:" + script);
                        webView.showLog("load selectCallBack js success");
                    } else {
                        // Success is logged as soon as the script's value arrives; the value
                        // itself is ignored.
                        webView.getWebView().evaluateJavascript(script, new ValueCallback() {
                            private void logSelectSuccess() {
                                webView.showLog("load selectCallBack js success");
                            }

                            public final void onReceiveValue(Object value) {
                                this.logSelectSuccess();
                            }
                        });
                    }
                } catch (Throwable e) {
                    webView.showLog("load selectCallBack js fail");
                    BnLog.catchLog(e);
                }

            }
        });
    }

    /**
     * Only webView is final; the other fields are set once in the constructor and never changed
     * afterwards.
     */
    private final BnWebView webView;
    private String appId;
    private String miniId;
    private String miniUrl;
    private int miniType;

}
