/*
 * Static helpers that read the package name, platform API level, app version name and default
 * locale.
 */
package com.jaltano.nativecrashcatching.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class ApkInfoUtils {

    public static String getApkPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The game's version name as the SDK reports it ("gv"); "" when the package can't be read.
     */
    public static String getVersionCodeToSDK(Context context) {
        try {
            // Flag 0 asks for no extra package data. The returned versionName can itself be null
            // if the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // Joins the language and country codes with a dash, e.g. zh-CN. A locale with no country
        // gives a trailing dash, such as en-.
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
