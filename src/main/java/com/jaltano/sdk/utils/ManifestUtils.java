/*
 * Reads meta-data values from the app's own manifest. The first get call with a usable context
 * loads ApplicationInfo (with meta-data) and PackageInfo into static fields. Later calls reuse
 * them and ignore any context passed, and getApplicationInfo and getVersionName return null and ""
 * until that load has happened.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaltano.sdk.statistics.BnLog;

public class ManifestUtils {

    private static ApplicationInfo applicationInfo;
    private static PackageInfo packageInfo;

    public static ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public static String getVersionName() {
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return "";
    }

    public static String get(String key) {
        return get(null, key);
    }

    public static String get(Context context, String key) {
        String value = "";
        try {
            if (applicationInfo == null || packageInfo == null) {
                if (context == null) {
                    // With no context given it falls back to the SDK's application context, so
                    // get(key) only works once SdkManager has one.
                    context = SdkManager.getInstance().getAppContext();
                }
                if (context != null) {
                    applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                }
            }
            // Values become text, so integer meta-data 100 comes back as "100"; a missing key
            // gives "", and failures such as no meta-data at all are logged and also give "".
            value = getApplicationInfo().metaData.get(key) == null ? "" : String.valueOf(getApplicationInfo().metaData.get(key));
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }

        return value;
    }
}
