/*
 * Offers the H5 layer one static facade over SDK utilities: logging, showing text, checks for the
 * Alipay and WeChat apps, loading the SDK config file through AssetsUtils, and reading one key
 * from a JSON string. Each method only forwards its arguments and returns the utility's result.
 */
package com.jaltano.h5sdk.common;

import android.app.Activity;
import android.content.Context;

import com.jaltano.channel.utils.ChannelUtils;
import com.jaltano.sdk.bnpay.model.BuyModel;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnPackgeManager;
import com.jaltano.sdk.utils.JsonUtils;

/**
 * H5 公共方法
 */
public class H5Common {

    public static void showLog(String msg) {
        BnLog.d(msg);
    }

    public static boolean checkAliPayInstalled(Activity activity) {
        // checkAliInstalled reports an int, and only the value 1 counts as installed. Every other
        // value gives false.
        return BuyModel.checkAliInstalled(activity) == 1;
    }

    public static boolean isWeixinAvilible(Activity activity) {
        // Checks for the package id com.tencent.mm, the WeChat app.
        return BnPackgeManager.hasApp(activity, "com.tencent.mm");
    }

    public static void showText(Context context, String text) {
        ChannelUtils.showText(context, text);
    }

    public static String getYhSDKConfig(Activity activity) {
        return AssetsUtils.getFile(activity, BnConstant.PATH_yh_sdk_config);
    }

    public static String getJsonDataValue(String json, String key) {
        return JsonUtils.getJsonDataValue(json, key);
    }
}
