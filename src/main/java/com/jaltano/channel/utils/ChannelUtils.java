/*
 * Static helpers for the channel layer. They post toasts on the main thread, build JSON messages
 * for callbacks and read channel settings from manifest meta-data. They also check which callback
 * classes can load, give Unix time in seconds and sign parameter maps. Reading settings and
 * signing both branch on the type held by HandleSdkUtils, so setSdkType should run first.
 */
package com.jaltano.channel.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;

import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class ChannelUtils {

    /**
     * 在主线程展示toast
     *
     * @param context
     * @param text
     */
    public static void showText(final Context context, final String text) {
        // A null context or empty text returns quietly, and any Throwable is printed, not thrown.
        try {
            if (context == null) return;
            if (TextUtils.isEmpty(text)) return;

            // Posting to a Handler on the main Looper lets callers use this from any thread, since
            // the toast is then shown on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * json封装
     *
     * @param msg
     * @return
     */
    public static JSONObject jsonMsg(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 封装错误信息
     * @param msg 错误信息
     * @param orderId 订单号
     * @param code 错误码
     * @param javaCode java错误信息
     * @return
     */
    public static JSONObject jsonData(String msg, String orderId, int code, String javaCode) {
        JSONObject object = new JSONObject();
        try {
            // If a put fails, the keys already added stay and the object is still returned.
            object.put("msg", msg);
            object.put("yh_order_id", orderId);
            object.put("code", code);
            object.put("class", javaCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 获取渠道配置文件
     *
     * @param context
     * @param name
     * @return
     */
    public static String getManifestData(Context context, String name) {
        // FX reads through the platform ChannelManager and BN through the channel sdk
        // ChannelManager; an unset or other type reads the manifest directly.
        if (HandleSdkUtils.SdkType.FX.equals(HandleSdkUtils.getInstance().getSdkType())) {
            return ChannelManager.getInstance().getChannelXml(context, name);
        } else if (HandleSdkUtils.SdkType.BN.equals(HandleSdkUtils.getInstance().getSdkType())) {
            return com.jaltano.channel.sdk.ChannelManager.getInstance().getManifestData(context, name);
        }
        return getChannelXml(context, name);
    }

    /**
     * 获取渠道配置文件
     * @param context
     * @param name
     * @return
     */
    public static String getChannelXml(Context context, String name) {
        try {
            Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // toString lets numeric meta-data come back as text; a missing key, null metaData or
            // lookup failure ends in the catch and gives "".
            String data = b.get(name).toString();
            // A leading "YH_" is stripped: "YH_1001" gives "1001", and "1001" is returned
            // unchanged.
            if (data.startsWith("YH_")) {
                return data.substring(3, data.length());
            } else {
                return data;
            }
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * True only for BN or FX whose callback class can be loaded; any other string gives false.
     */
    public static boolean existCallBack(String str) {
        if (HandleSdkUtils.SdkType.BN.equals(str)) {
            try {
                Class.forName("com.jaltano.channel.sdk.ChannelCallback");
                return true;
            } catch (Throwable t) {
                return false;
            }
        } else if (HandleSdkUtils.SdkType.FX.equals(str)) {
            try {
                Class.forName("prj.iyinghun.platform.sdk.iapi.ICallback");
                return true;
            } catch (Throwable t) {
                return false;
            }
        }
        return false;
    }

    /**
     * 时间戳
     * @return
     */
    public static String unixTimeString() {
        String s ;
        try {
            // Dividing milliseconds by 1000 drops the fraction: 1700000000999 becomes
            // "1700000000".
            long i = System.currentTimeMillis() / 1000;
            s = String.valueOf(i);
        } catch (Throwable t) {
            t.printStackTrace();
            s = "19970701";
        }
        return s;
    }

    public static String getSign(HashMap<String, Object> data) {
        String s = "";
        // The TreeSet sorts keys in natural string order, and pairs are joined with no separator:
        // {b=2, a=1} becomes "a=1b=2", and a null value shows as "null".
        for (String key : new TreeSet<String>(data.keySet())) {
            s = s + key + "=" + data.get(key);
        }
        // The active backend's pay sign is appended before hashing with HashUtils.md5; for a type
        // other than FX or BN the joined string is returned unhashed.
        if (HandleSdkUtils.SdkType.FX.equals(HandleSdkUtils.getInstance().getSdkType())) {
            s = HashUtils.md5(s + ChannelManager.getInstance().getPaySign());
        } else if (HandleSdkUtils.SdkType.BN.equals(HandleSdkUtils.getInstance().getSdkType())) {
            s = HashUtils.md5(s + SdkManager.getInstance().getSdkInfo().paySign);
        }
        return s;
    }
}
