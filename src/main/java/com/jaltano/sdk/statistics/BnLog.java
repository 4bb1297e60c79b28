/*
 * Prints SDK log messages through android.util.Log, with a fixed tag for each level and an
 * optional "[tag] " prefix. A message prints when its level constant is at least LOG_LEVEL, so a
 * higher LOG_LEVEL silences more. At the default of 2, the info, debug, warning and error calls
 * print, and only hideLog and the stack-trace part of catchLog are held back. init reads an
 * override once from three sources, setLogLevel can change it later, and every call reads this one
 * shared static field.
 */
package com.jaltano.sdk.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;

/**
 *  @Name BnLog
 *  <p>功能描述 : 日志输出工具，用法参考AS</p>
 */
public class BnLog {
    private static final int LEVEL_ENABLE = -1;
    private static final int LEVEL_CATCH = 1;
    private static final int LEVEL_ERROR = 2;
    private static final int LEVEL_WARNING = 3;
    private static final int LEVEL_DEBUG = 4;
    private static final int LEVEL_INFO = 5;
    /**
     * Threshold compared against each level constant. Example: at 3, i, d and w print, while e (2)
     * and hideLog (1) do not; at 6 or more nothing prints.
     */
    private static int LOG_LEVEL = LEVEL_ERROR;

    public static void init(Context mContext) {
        try {
            // Each source is tried only when the one before gave an empty string: the getWalleData
            // value, then bn_log_level.txt through getMetaInfFile, then the BN_LOG_LEVEL manifest
            // entry.
            String level = BnFileUtils.getWalleData(mContext, "bn_log_level");
            if (TextUtils.isEmpty(level)){
                level = BnFileUtils.getMetaInfFile(SdkManager.getInstance().getAppContext(), "bn_log_level.txt");
            }
            if (TextUtils.isEmpty(level)){
                level = ManifestUtils.get("BN_LOG_LEVEL");
            }
            // A null or non-numeric value makes parseInt throw; the catch absorbs it, so LOG_LEVEL
            // keeps its current value.
            setLogLevel(Integer.parseInt(level));
        } catch (Throwable e) {
            // 日志级别配置缺失或无效时保持默认级别
        }
    }

    public static void setLogLevel(int logLevel) {
        // This line is still filtered by the old level, because LOG_LEVEL is assigned only
        // afterwards.
        BnLog.d("BnLog", "setLogLevel : " + logLevel);
        LOG_LEVEL = logLevel;
    }

    public static void i(String log) {
        i("", log);
    }

    public static void d(String log) {
        d("", log);
    }

    public static void w(String log) {
        w("", log);
    }

    public static void e(String log) {
        e("", log);
    }

    public static void i(String tag, String log) {
        if (LEVEL_INFO >= LOG_LEVEL) {
            if(!TextUtils.isEmpty(tag)){
                tag = "[" + tag + "] ";
            }
            Log.i("BN_INFO", tag + log);
        }
    }

    public static void d(String tag, String log) {
        if (LEVEL_DEBUG >= LOG_LEVEL) {
            if(!TextUtils.isEmpty(tag)){
                tag = "[" + tag + "] ";
            }
            Log.d("BN_DEBUG", tag + log);
        }
    }

    public static void w(String tag, String log) {
        if (LEVEL_WARNING >= LOG_LEVEL) {
            if(!TextUtils.isEmpty(tag)){
                tag = "[" + tag + "] ";
            }
            Log.w("BN_WARN", tag + log);
        }
    }

    public static void e(String tag, String log) {
        if (LEVEL_ERROR >= LOG_LEVEL) {
            if(!TextUtils.isEmpty(tag)){
                tag = "[" + tag + "] ";
            }
            Log.e("BN_ERROR", tag + log);
        }
    }

    public static void hideLog(String log) {
        hideLog("", log);
    }

    public static void hideLog(String tag, String log) {
        if (LEVEL_CATCH >= LOG_LEVEL) {
            if(!TextUtils.isEmpty(tag)){
                tag = "[" + tag + "] ";
            }
            Log.i("BN_H_INFO", tag + log);
        }
    }

    /**
     * 捕获异常
     *
     * @param throwable Throwable
     */
    public static void catchLog(String prefix, Throwable throwable) {
        catchLog("", prefix, throwable);
    }

    public static void catchLog(Throwable throwable) {
        catchLog("", "", throwable);
    }

    public static void catchLog(String tag, String prefix, Throwable throwable) {
        // Any exception raised while building the output, for example from a null throwable, is
        // swallowed so logging never throws into the caller.
        try {
            if (!TextUtils.isEmpty(prefix)) {
                // The message line goes through w, so it follows the warning threshold apart from
                // the stack trace.
                w(tag, prefix + ", " + throwable.getMessage());
            }
            // The full stack trace prints only when LOG_LEVEL is 1 or lower.
            if (LEVEL_CATCH >= LOG_LEVEL) {
                w("", Log.getStackTraceString(throwable));
            }
        } catch (Throwable ignored) {

        }
    }
}
