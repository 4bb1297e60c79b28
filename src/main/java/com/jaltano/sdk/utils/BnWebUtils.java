/*
 * Connects a WebView file-chooser request to the system picker and back. fragmentToFile stores the
 * WebView's ValueCallback and starts an ACTION_GET_CONTENT chooser. seleteH5File must later
 * receive the matching activity result; it delivers the result in the form the callback expects
 * and then clears it. Only one request is held at a time.
 */
package com.jaltano.sdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.jaltano.sdk.statistics.BnLog;

/**
 * H5页面选择文件：由Fragment打开系统文件选择，结果（请求码52）经BaseDialogFragment.onActivityResult回传
 */
public class BnWebUtils {

    private static final int FILE_CHOOSER_REQUEST_CODE = 52;

    private static final BnWebUtils instance = new BnWebUtils();

    // openFileChooser传入ValueCallback<Uri>，onShowFileChooser（5.0及以上）传入ValueCallback<Uri[]>
    private ValueCallback valueCallback;

    private BnWebUtils() {
    }

    public static BnWebUtils getInstance() {
        return instance;
    }

    public void fragmentToFile(Fragment fragment, String acceptType, ValueCallback callback) {
        cancelCallback();
        // A null fragment still answers the callback with null, so the page is not left waiting.
        if (fragment == null || callback == null) {
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            return;
        }
        valueCallback = callback;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // An empty accept type falls back to every file type.
            intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            fragment.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
        } catch (Throwable e) {
            BnLog.catchLog(e);
            // If the picker cannot be started, the callback just stored is answered with null at
            // once.
            cancelCallback();
        }
    }

    @SuppressWarnings("unchecked")
    public void seleteH5File(int resultCode, Intent data) {
        if (valueCallback == null) {
            return;
        }
        Uri uri = null;
        // A cancelled pick or missing data gives a null uri, and the callback then receives null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            uri = data.getData();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A null uri is passed as null rather than as an empty array.
                valueCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            } else {
                valueCallback.onReceiveValue(uri);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        // Cleared after delivery, so a second result or a later cancelCallback cannot call the
        // same callback twice.
        valueCallback = null;
    }

    // 上一次的选择未返回结果时需先结束，否则WebView不会再次打开文件选择
    private void cancelCallback() {
        if (valueCallback != null) {
            try {
                valueCallback.onReceiveValue(null);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
            valueCallback = null;
        }
    }
}
