/*
 * Process-wide singleton that routes result bundles from PluginResultActivity to one listener.
 * Only a bundle whose BI_CODE is 400002 is handled: its code string goes to the listener set
 * through setOnWxLoginResult. A null bundle, any other code, or a missing listener is dropped
 * silently.
 */
package com.jaltano.bn.utils;

import android.os.Bundle;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 带回结果
 */

public class PluginSubject {

    private static volatile PluginSubject pluginSubject = null;

    public static PluginSubject getInstance() {
        if (pluginSubject == null) {
            synchronized (PluginSubject.class) {
                if (pluginSubject == null) {
                    pluginSubject = new PluginSubject();
                }
            }
        }
        return pluginSubject;
    }

    /**
     * Only one listener is kept; each call to setOnWxLoginResult replaces the previous one.
     */
    private OnWxLoginResult onWxLoginResult;

    public void onAction(Bundle data) {

        if (data == null) {
            return;
        }
        if (data.containsKey("BI_CODE")) {
            BnLog.d("PluginSubject", "p");

            int biCode1 = data.getInt("BI_CODE");

            if (biCode1 == 400002) {
                String code = data.getString("code");
                if (onWxLoginResult != null) {
                    onWxLoginResult.onWxLoginResult(code);
                }
            }
        }
    }

    public void setOnWxLoginResult(OnWxLoginResult onWxLoginResult) {
        this.onWxLoginResult = onWxLoginResult;
    }

    public interface OnWxLoginResult {
        public void onWxLoginResult(String code);
    }
}
