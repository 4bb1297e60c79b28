/*
 * Shows short toasts from any thread by posting the work to the main looper, using the SDK's
 * application context for text toasts. showMix joins a title and a detail into one message and
 * skips whichever part is empty.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.sdk.statistics.BnLog;

/**
 * Toast工具，使用应用的Context，可在任意线程调用
 */
public class ToastUtils {

    public static void show(final String msg) {
        final Context context = SdkManager.getInstance().getAppContext();
        // With no context or no text, nothing is posted and nothing is shown.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // A toast must be shown on the main thread, so the work is posted there, and the call
        // returns before the toast appears.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A failure inside the posted task is logged, so it never throws on the main
                // thread.
                try {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        });
    }

    /**
     * 显示自定义的Toast
     */
    public static void show(final Toast toast) {
        if (toast == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    toast.show();
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        });
    }

    /**
     * 标题和详细信息一起显示
     */
    public static void showMix(String title, String detail) {
        // Title "A" with detail "B" gives "A\nB"; an empty detail gives "A"; if both are empty,
        // nothing is shown.
        if (TextUtils.isEmpty(detail)) {
            show(title);
        } else if (TextUtils.isEmpty(title)) {
            show(detail);
        } else {
            show(title + "\n" + detail);
        }
    }
}
