/*
 * Static helpers for file, JSON and APK access used across the SDK. They write and read text
 * files, test file extensions, build internal, app-external and shared-storage paths, read
 * META-INF entries from the installed APK, and read Walle channel data. Most methods catch every
 * Throwable, log it through BnLog.catchLog and return a fallback such as false or an empty string,
 * so callers learn of a failure only from that fallback. getJsonFormFile relies on isJsonObject
 * and isJsonArray to reject content that is not JSON. Walle channel info is cached in a static
 * field that every later getWalleData call shares.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.os.Environment;

import com.jaltano.sdk.statistics.BnLog;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class BnFileUtils {

    /**
     * 将字符串写入文件
     *
     * @param file   目标文件
     * @param result 写入的内容
     */
    public static boolean writerFile(File file, String result) {
        try {
            // FileWriter opens in overwrite mode, so earlier contents are replaced. The parent
            // directory must already exist, or the constructor throws and false is returned.
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            out.write(result);
            out.flush();
            out.close();

            return true;
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return false;
    }

    /**
     * 判断文件格式是否匹配 如果判断的文件经常修改的话，建议修改成正则判断
     *
     * @param str    检测的文件名称
     * @param format 文件后缀格式 如：apk，zip等
     */
    public static boolean judgeFormat(String str, String format) {
        try {
            if (StringUtils.isEmpty(str))
                return false;

            // Splits on a literal dot (the regex is escaped), so the last piece is the text after
            // the final dot. For example, "game.v2.apk" gives ["game","v2","apk"], which matches
            // format "apk". A name with no dot gives one element, so "apk" on its own also matches
            // "apk". The comparison is case-sensitive.
            String strList[] = str.split("\\.");
            // A name made only of dots, such as "...", splits to an empty array because trailing
            // empty strings are dropped.
            if (0 >= strList.length)
                return false;

            // A null format throws here, and the catch turns that into false.
            if (!format.equals(strList[strList.length - 1]))
                return false;

            return true;
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return false;
    }

    public static String getInsideFilePath(Context context) {
        try {
            return context.getFilesDir().getPath();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return "";
    }

    public static String getOutsideFilePath(Context context, String path) {
        try {
            // getExternalFilesDir can return null when external storage is not available; the
            // resulting exception is caught and an empty string is returned. A null path gives the
            // root of the app's external files area.
            return context.getExternalFilesDir(path).getPath();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return "";
    }

    public static String getSDCardPath(String path) {
        // The path is built only by string concatenation; the directory is neither checked nor
        // created.
        return Environment.getExternalStorageDirectory() + "/" + path;
    }

    public static void deleteFiles(String path) {
        try {
            File file = new File(path);
            // Only direct children are deleted. File.delete fails on non-empty subdirectories, so
            // those stay, and the directory itself is kept. A path that is not a directory makes
            // listFiles return null, and the exception that follows is logged.
            File[] files = file.listFiles();
            if (0 < files.length) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 获取文件中的 JSON 格式数据
     *
     * @param filePath 文件路径
     * @param fileName 文件名
     * @return 返回 String
     */
    public static String getJsonFormFile(String filePath, String fileName) {
        try {
            // readLine strips line terminators, so lines are joined with no separator and all line
            // breaks in the file are lost.
            StringBuffer stringBuffer = new StringBuffer();
            // 创建 File 对象
            File file = new File(filePath, fileName);
            // 根据 File 对象创建 BufferedReader 对象
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            // 读取第一行数据（类似指针指向第一行）
            // 读取第二行数据（类似指针指向第二行）...
            String dataLine;
            while ((dataLine = bufferedReader.readLine()) != null) {
                // 添加数据
                stringBuffer.append(dataLine);
            }
            // 关闭 BufferedReader 对象
            bufferedReader.close();

            BnLog.d("File-JSON", "path：" + filePath + "   data:" + stringBuffer.toString());
            // Text that parses as neither a JSON object nor a JSON array, including an empty file,
            // yields "". That is the same value returned on a read error.
            if (!isJsonObject(stringBuffer.toString()) && !isJsonArray(stringBuffer.toString()))
                return "";

            return stringBuffer.toString();
        } catch (Throwable e) {
            BnLog.catchLog("File-JSON", "get json form file error", e);
        }

        return "";
    }

    /**
     * 将 JSON 数据保存到文件
     *
     * @param path     文件路径
     * @param fileName 文件名称
     * @param json     json串
     */
    public static boolean saveJsonToFile(String path, String fileName, String json) {
        boolean isSuccess = false;
        try {
            File dir = new File(path);
            // Missing parent directories are created first so that FileWriter can open the file.
            // The mkdirs result is not checked, so a failure shows up as the constructor's
            // exception and the method returns false.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Opening the FileWriter truncates any existing file, so the flush before write has
            // nothing to send yet.
            FileWriter fw = new FileWriter(path + "/" + fileName);
            fw.flush();
            fw.write(json);
            fw.close();

            isSuccess = true;
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return isSuccess;
    }

    /**
     * 是否为 JSON 对象
     *
     * @param json 需要判断的 JSON
     * @return boolean
     */
    public static boolean isJsonObject(String json) {
        if (StringUtils.isEmpty(json))
            return false;

        try {
            // org.json parsing decides validity; any parse exception means false.
            new JSONObject(json);
            return true;
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * 是否为 JSON 数组
     *
     * @param json 需要判断的 JSON
     * @return boolean
     */
    public static boolean isJsonArray(String json) {
        if (StringUtils.isEmpty(json))
            return false;

        if (StringUtils.isEmpty(json))
            return false;

        try {
            // A top-level array such as "[1,2]" succeeds here, while "{}" fails.
            new JSONArray(json);
            return true;
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * 获取 META-INF 文件
     *
     * @param context 上下文
     * @param name    文件名称
     * @return 文件名对应的内容
     */
    public static String getMetaInfFile(Context context, String name) {
        String metaValue = "";
        String META_INF = "META-INF/";
        ZipFile zipFile = null;
        String apkFile = null;
        // Only IOException is caught. Unchecked exceptions reach the caller after the finally
        // block has closed the archive.
        try {
            // sourceDir is the path of the installed APK, which is opened as a zip archive so its
            // entries can be scanned in stored order.
            apkFile = context.getApplicationInfo().sourceDir;
            zipFile = new ZipFile(apkFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Matching is by prefix, so name "channel" also matches an entry such as
                // "META-INF/channel_x". Only the first match is read, and the loop stops even when
                // that entry is empty.
                if (entry.getName().startsWith(META_INF + name)) {
                    // getSize returns -1 when the size is unknown, so such an entry is skipped and
                    // the result stays "".
                    if (entry.getSize() > 0) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                        String tmp = "";
                        while ((tmp = reader.readLine()) != null) {
                            // Lines are concatenated with no separator. InputStreamReader without
                            // a charset decodes with the platform default.
                            metaValue += tmp;
                        }
                        reader.close();
                    }
                    break;
                }
            }
        } catch (IOException e) {
            BnLog.catchLog(e);
        } finally {
            // Closing in finally releases the archive on the success path and on the IOException
            // path alike.
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    BnLog.catchLog(e);
                }
            }
        }
        return metaValue;
    }

    /**
     * Cached Walle result shared by all getWalleData calls. Once it is non-null it is never read
     * again; a null read is retried on the next call.
     */
    private static ChannelInfo channelInfo;

    public static String getWalleData(Context context, String key) {
        String walleData = "";
        try {
            if (null == channelInfo) {
                // 请在应用启动时进行读取
                channelInfo = WalleChannelReader.getChannelInfo(context);
                if (null != channelInfo) {
                    String einfo = "";
                    if (null != channelInfo.getExtraInfo()) {
                        // The extra info is turned into JSON text only for the log line below.
                        einfo = new JSONObject(channelInfo.getExtraInfo()).toString();
                    }
                    BnLog.hideLog("BnFileUtils", "getWalleData, channel: " + channelInfo.getChannel() + ", einfo: " + einfo);
                }
            }

            if (null != channelInfo) {
                // The key "bn_channel" returns the channel name; any other key is looked up in the
                // extra info, where optString gives "" for a missing key. A null key throws here,
                // and the method returns its "" default.
                if (key.equals("bn_channel")) {
                    walleData = channelInfo.getChannel();
                } else {
                    if (null != channelInfo.getExtraInfo()) {
                        walleData = new JSONObject(channelInfo.getExtraInfo()).optString(key);
                    }
                }

                // Values are URL-decoded as UTF-8, so "a%20b" and "a+b" both become "a b".
                walleData = URLDecoder.decode(walleData, "UTF-8");
            }
        } catch (Throwable e) {
            BnLog.catchLog("BnFileUtils", "getWalleData fail, key: " + key, e);
        }

        return walleData;
    }
}
