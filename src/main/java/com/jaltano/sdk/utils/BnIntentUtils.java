/*
 * Opens the system dialer with the number filled in, without placing a call; any failure is
 * logged, not thrown.
 */
package com.jaltano.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jaltano.sdk.statistics.BnLog;

/**
 * 跳转工具
 */
public class BnIntentUtils {

    /**
     * 打开拨号界面
     */
    public static void intentTel(Context context, String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or Android throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
