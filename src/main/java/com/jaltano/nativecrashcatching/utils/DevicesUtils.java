/*
 * Reads device and memory facts: the primary ABI, a readable device name, system RAM figures and
 * the app's Java heap figures. The shared instance holds no state, and getInstance does not use
 * the Context passed to it.
 */
package com.jaltano.nativecrashcatching.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

public class DevicesUtils {
    @SuppressLint("StaticFieldLeak")
    private static DevicesUtils ourInstance = new DevicesUtils();

    public static DevicesUtils getInstance(Context context) {
        return ourInstance;
    }

    private DevicesUtils() {
    }

    public String getABI() {
        return Build.CPU_ABI;
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already starts with the manufacturer is used alone. Manufacturer "maker"
        // with model "maker A1" gives "Maker A1", and with model "A1" it also gives "Maker A1".
        // The match is case-sensitive, so "Maker" with "maker A1" gives "Maker maker A1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private String capitalize(String string) {
        // Only the first character changes; null or empty input gives an empty string.
        if (string == null || string.length() == 0) {
            return "";
        }
        char first = string.charAt(0);
        if (Character.isUpperCase(first)) {
            return string;
        } else {
            return Character.toUpperCase(first) + string.substring(1);
        }
    }

    private String getMemoryInfo(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        StringBuilder build = new StringBuilder();
        build.append("可用RAM:");
        // Whole megabytes by integer division, e.g. 1610612736 bytes gives 1536. The second line
        // repeats both sizes in Formatter's readable units.
        build.append(info.availMem / 1024 / 1024);
        build.append("MB,总RAM:");
        build.append(info.totalMem / 1024 / 1024);
        build.append("MB\r\n");

        build.append(Formatter.formatFileSize(activity, info.availMem));
        build.append(",");
        build.append(Formatter.formatFileSize(activity,info.totalMem));
        return build.toString();
    }

    /**
     * 获取当前APP剩余内存信息
     */
    public static String getAppMemoryInfo() {
        Runtime info = Runtime.getRuntime();
        // Bytes to megabytes as a float, e.g. 268435456 gives 256.0; the three values are also
        // printed to standard output.
        float maxMemory = (float) (info.maxMemory() * 1.0 / (1024 * 1024));//java虚拟机的最大使用内存
        float totalMemory = (float) (info.totalMemory() * 1.0 / (1024 * 1024));//java虚拟机的已经从系统申请到的总内存
        float freeMemory = (float) (info.freeMemory() * 1.0 / (1024 * 1024));//java虚拟机空闲内存（free_memory只是java虚拟机中的一个成员变量[在java中有个此方法],并不能作为判断系统资源可用的凭据）
        System.out.println("maxMemory: " + maxMemory);
        System.out.println("totalMemory: " + totalMemory);
        System.out.println("freeMemory: " + freeMemory);
        StringBuilder build = new StringBuilder();
        build.append("\n最大分配内存：");
        build.append(maxMemory);
        build.append("MB\n当前app分配内存：");
        build.append(totalMemory);
        build.append("MB\n剩余内存：");
        build.append(freeMemory);
        build.append("MB");
        return build.toString();
    }

}
