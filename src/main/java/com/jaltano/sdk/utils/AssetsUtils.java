/*
 * Reads a text file from the app's assets into one string, joining lines without separators and
 * trimming the result. Any failure is logged and yields an empty string.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.jaltano.sdk.statistics.BnLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Assets文件夹raw文件工具类
 */
public class AssetsUtils {

    /**
     * 获得asset文件内容
     *
     * @param context  Context
     * @param fileName asset文件名
     * @return 文件内容，读取失败时为空字符串
     */
    public static String getFile(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager manager = context.getAssets();
            BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open(fileName)));
            String line = "";
            // Line breaks are dropped, so the lines "a" and "b" become "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
            builder.delete(0, builder.length());
            return "";
        }
        return builder.toString().trim();
    }
}
