/*
 * Shows a full-screen web dialog over an Activity and switches screen orientation for it. open
 * records the Activity's current orientation, requests the target orientation only when it
 * differs, and shows the dialog. The close listener then resets dialogState and requests the
 * recorded orientation again. The single shared instance holds dialogState and orientation across
 * calls, so each open overwrites what the previous one saved.
 */
package com.jaltano.bn.bnfloat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.webview.BnFullscreenWebDialog;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.ToastUtils;

public class FullscreenWebManager {
    private static FullscreenWebManager instance;

    /** 对话框显示状态 */
    private int dialogState = 0;

    /** 旧的屏幕方向 */
    private int orientation;

    private boolean opened;

    public static FullscreenWebManager getInstance() {
        if(instance == null) {
            synchronized(FullscreenWebManager.class) {
                if(instance == null) {
                    instance = new FullscreenWebManager();
                }
            }
        }
        return instance;
    }

    /**
     * 打开全屏WebView
     * @param activity
     * @param screenType "1" 横屏；其他 竖屏
     * @param url 页面地址
     * @param oldUrl 传给对话框的附加属性
     */
    public final void open(final Activity activity, final String screenType, String url, String oldUrl) {

        // A null Activity or empty url shows a toast and changes neither the orientation nor the
        // state.
        if (activity == null || TextUtils.isEmpty(url)) {
            ToastUtils.show("页面错误，请稍后重试。");
            return;
        }

        orientation = activity.getResources().getConfiguration().orientation;
        // Only the exact string "1" selects landscape; null or any other value, such as "0",
        // selects portrait.
        int flag = "1".equals(screenType) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        // 动态切换Activity屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && flag == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT && flag == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        try {
            BnFullscreenWebDialog dialog = BnFullscreenWebDialog.newInstance();
            dialog.setData(url);
            dialog.setExtraAttr(oldUrl);
            dialog.setOnCloseListener(new BnFullscreenWebDialog.OnCloseListener() {
                @Override
                public void onClosed() {
                    dialogState = 0;
                    // Closing the dialog sets the state to 0 first so that restoreOrientation
                    // passes its check.
                    FullscreenWebManager.this.restoreOrientation(activity);
                }
            });
            dialog.show(activity.getFragmentManager(), "fullscreen_web_dialog");
            // Set only after show returns; if creating or showing the dialog throws, the state
            // stays as it was.
            dialogState = 1;
        } catch (Throwable e) {
            BnBugCrashUtils.uploadEvent("红点-打开全屏webview失败", BnBugCrashUtils.getErrorStack(e));
            BnLog.catchLog(e);
            ToastUtils.show("论坛页面错误，请稍后重试。");
        }
    }

    private void restoreOrientation(final Activity activity) {
        try {
            if (dialogState == 0) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
