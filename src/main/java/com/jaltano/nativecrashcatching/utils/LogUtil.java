/*
 * Writes Android log messages under one fixed tag, gated by a process-wide level that disableLog
 * can switch off.
 */
package com.jaltano.nativecrashcatching.utils;

import android.util.Log;

/**
 * 日志显示
 */
public class LogUtil {
    private static final String TAG = "BINGNIAO_CRASH_OS";

    private static final int LEVEL_INFO = 0X00;

    private static final int LEVEL_DEBUG = 0X10;

    private static final int LEVEL_WARNING = 0X20;

    private static final int LEVEL_ERROR = 0X30;

    private static final int LEVEL_DISABLE = 0XFF;
    /**
     * LEVEL_ENABLE is -255, below every level, so all four methods log until disableLog runs.
     */
    private static final int LEVEL_ENABLE = -0XFF;

    private static int LOG_LEVEL = LEVEL_ENABLE;

    public static void disableLog() {
        // 255 exceeds the highest level, 0x30 (48), so every later check fails, and nothing in
        // this class turns logging back on.
        LOG_LEVEL = LEVEL_DISABLE;
    }

    public static void i(String info) {
        if (LOG_LEVEL <= LEVEL_INFO)
            Log.i(TAG, info);
    }

    public static void d(String info) {
        if (LEVEL_DEBUG >= LOG_LEVEL)
            Log.d(TAG, info);
    }

    public static void w(String info) {
        if (LEVEL_WARNING >= LOG_LEVEL)
            Log.w(TAG, info);
    }

    public static void e(String error) {
        if (LEVEL_ERROR >= LOG_LEVEL)
            Log.e(TAG, error);
    }
}
