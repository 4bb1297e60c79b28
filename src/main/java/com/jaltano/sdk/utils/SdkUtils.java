/*
 * Provides two foreground checks, and both log any error and return false. isAppOnForeground looks
 * for a running process named after the package with foreground importance. isAppOnForeground2
 * compares the package of the top activity in the most recent task.
 */
package com.jaltano.sdk.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.jaltano.sdk.statistics.BnLog;

import java.util.List;

/**
 * 前后台判断
 */
public class SdkUtils {

    /**
     * 通过进程重要性判断应用是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process whose name equals the package name counts, so a separate process
                // such as pkg:remote is ignored even when it is in the foreground.
                if (packageName.equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return false;
    }

    /**
     * 通过栈顶Activity判断应用是否在前台
     */
    public static boolean isAppOnForeground2(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the most recent task is requested; a null or empty list gives false.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty()) {
                return false;
            }
            ComponentName topActivity = tasks.get(0).topActivity;
            return topActivity != null && context.getPackageName().equals(topActivity.getPackageName());
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return false;
    }
}
