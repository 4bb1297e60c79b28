/*
 * Routes permission checks, permission requests and file-to-Uri conversion to either the support
 * library or the androidx class of the same name, chosen on each call by the BN_ANDROID_X manifest
 * value.
 */
package com.jaltano.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.jaltano.sdk.utils.ManifestUtils;

import java.io.File;

/**
*   功能类androidx适配
 *  根据BN_ANDROID_X配置选择support包或androidx包的实现
*/
public class BnFunctionVsAdapter {


    /**
    * ContextCompat.checkSelfPermission
    * */
    public static int checkSelfPermission(Context context, String permission) {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing, null
        // or other BN_ANDROID_X value falls back to the support library class.
        if (!Boolean.parseBoolean(ManifestUtils.get("BN_ANDROID_X"))) {
            return ContextCompat.checkSelfPermission(context, permission);
        }
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
    }


    /**
     * FileProvider.getUriForFile
     * */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // The flag is read again on every call rather than cached, so both branches must stay
        // valid for the same arguments.
        if (!Boolean.parseBoolean(ManifestUtils.get("BN_ANDROID_X"))) {
            return FileProvider.getUriForFile(context, authority, file);
        } else {
            return androidx.core.content.FileProvider.getUriForFile(context, authority, file);
        }
    }


    /**
     * 申请权限
     * */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode){
        if (!Boolean.parseBoolean(ManifestUtils.get("BN_ANDROID_X"))) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

}
