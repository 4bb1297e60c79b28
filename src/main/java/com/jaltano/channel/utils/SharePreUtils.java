/*
 * Static wrapper around one private preferences file named bn_channel. init must run before any
 * other method, because the preferences object and the single shared editor are set only there.
 * Every write goes through that editor and calls commit, which writes synchronously before
 * returning.
 */
package com.jaltano.channel.utils;

import android.content.Context;
import android.content.SharedPreferences;


/**
 * 存储工具类
 */
public class SharePreUtils {
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;
    private final static String SHAREPER_NAME = "bn_channel";

    public static void init(Context context) {
        LogUtils.d("[init] init sharepreference");
        mSharedPreferences = context.getSharedPreferences(SHAREPER_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        editor.apply();
    }

    public static void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(String key) {
        // Getters fall back to "", 0, 0L or false for a missing key; getObject reads the same
        // string as getString.
        return mSharedPreferences.getString(key, "");
    }

    public static void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public static void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(String key) {
        return mSharedPreferences.getLong(key, 0L);
    }

    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    /**
     * 获取保存Object对象
     * @param key
     * @return
     */
    public static String getObject(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public static void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public static void deleteKey(final String key) {
        // Stores "" rather than removing the key, so getString returns what it would for a missing
        // key while the entry stays; remove deletes it.
        putString(key, "");
    }
}
