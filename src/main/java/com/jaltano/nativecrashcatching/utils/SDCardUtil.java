/*
 * Reads, writes and deletes crash log files on disk, printing or logging errors instead of
 * throwing them. getCrashContent returns the file text as UTF-8, or an empty string.
 * writerCrashContent appends or overwrites. delSDCard removes a file only when it is empty.
 */
package com.jaltano.nativecrashcatching.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

/**
 * <pre>
 *     desc   : sdcard操作封装工具类
 * </pre>
 */
public class SDCardUtil {
    private static final String TAG = "[SDCardUtil]:";
    private static final SDCardUtil instance = new SDCardUtil();

    public static SDCardUtil getInstance() {
        return instance;
    }

    /**
     * 根据路径获取当前的崩溃日志
     *
     * @param path 日志文件
     */
    public String getCrashContent(File path) {
        String textContent = "";
        if (!path.exists()) {
            LogUtil.d(TAG + "getSDCardCrashContent " + path + " not exists");
            return "";
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            // The buffer is sized from available() and filled by one read call. A missing file
            // returns early, and any error yields an empty string.
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            textContent = new String(buffer, StandardCharsets.UTF_8);
            fileInputStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
            textContent = "";
        }
        return textContent;
    }

    /**
     * 将日志内容写入文件
     *
     * @param path      路径
     * @param textInfo  文本内容
     * @param isAppData 是否追加写入
     */
    public void writerCrashContent(File path, String textInfo, boolean isAppData) {
        if (!path.exists()) {
            LogUtil.d(TAG + "writerCrashContent,file not exists");
        }
        try {
            // FileWriter creates a missing file, which is why the check above only logs. true
            // appends, false replaces, and the text is written in the platform default charset.
            FileWriter fileWriter = new FileWriter(path, isAppData);
            fileWriter.write(textInfo);
            fileWriter.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除内容为空的崩溃日志文件
     *
     * @param file 日志文件
     */
    public boolean delSDCard(File file) {
        if (!file.exists()) {
            LogUtil.d(TAG + "delSDCard," + file + " not exists");
            return false;
        }
        boolean delType = false;
        try {
            // Only zero-length files are deleted, and the result is true only when a delete
            // actually happened.
            if (file.length() == 0) {
                delType = file.delete();
                LogUtil.d(TAG + "delSDCard,delType:" + delType);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return delType;
    }
}
