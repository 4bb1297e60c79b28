/*
 * Looks at the apps on the device through PackageManager and reads plugin version codes. Two
 * separate listings are used: getAppList holds installed non-system packages, and getAppList2
 * holds every activity with a launcher entry. The public list methods keep whichever map is
 * larger. getAppInfo then keeps only packages that match the keyword table from
 * getApkPackageNameList and, above 55 entries, trims by keyword from the end of that table.
 * isInstalledApp and hasApp check one package against both listings. The VC methods read version
 * codes from an installed package, the SDK assets or an APK file, returning 0 when none is found.
 */
package com.jaltano.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.jaltano.sdk.statistics.BnLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class BnPackgeManager {

    // 渠道名 -> 包名关键字（多个以逗号分隔，"后缀"开头表示按包名结尾匹配）
    public static HashMap<String, String> getApkPackageNameList() {
        // A LinkedHashMap keeps insertion order, and getAppInfo depends on it: keywords are
        // flattened in this order, and trimming starts from the last ones.
        HashMap<String, String> channelChamberMap = new LinkedHashMap<>();
        channelChamberMap.put("应用宝", "com.tencent.tmgp");
        channelChamberMap.put("UC", "后缀.aligames");
        channelChamberMap.put("4399", "后缀.m4399");
        channelChamberMap.put("冰鸟", "bingniao,bn,jaltano");
        channelChamberMap.put("华为", "后缀.huawei");
        channelChamberMap.put("小米", "后缀.mi");
        channelChamberMap.put("vivo", "后缀.vivo");
        channelChamberMap.put("oppo", "后缀.nearme.gamecenter");
        channelChamberMap.put("哔哩哔哩", "后缀.bilibili");
        channelChamberMap.put("网易", "netease");
        channelChamberMap.put("完美世界", "wanmei,laohu,tiger");
        channelChamberMap.put("魅族", "后缀.mz");
        channelChamberMap.put("360", "后缀.qihoo360");
        channelChamberMap.put("百度", "后缀.baidu");
        channelChamberMap.put("酷派", "后缀.coolpad");
        channelChamberMap.put("金立", "后缀.am");
        channelChamberMap.put("联想", "后缀.lenovo");
        channelChamberMap.put("乐视", "后缀.leshi");
        channelChamberMap.put("三星", "后缀.samsung");
        channelChamberMap.put("努比亚", "后缀.nubia");

        channelChamberMap.put("37", "sy37,gw37");
        channelChamberMap.put("贪玩", "tanwan,twly");
        channelChamberMap.put("君海", "junhai");
        channelChamberMap.put("9377", "k9377");
        channelChamberMap.put("49游", "49you");
        channelChamberMap.put("天瑀", "tianyu");
        channelChamberMap.put("顽熊", "wx");
        channelChamberMap.put("悦玩", "yw");
        channelChamberMap.put("寻趣", "xqyx");
        channelChamberMap.put("手盟", "shoumeng");
        channelChamberMap.put("H5游戏", "h5");
        return channelChamberMap;
    }

    public static HashMap<String, String> getAllAppInfo(Activity context) {
        // Both listings are taken with a null package so that neither returns early. An "error"
        // key from getAppList2 counts toward its size.
        HashMap<String, String> info1 = getAppList(context, null);
        HashMap<String, String> info2 = getAppList2(context, null);

        // 读取两次都为空,则直接返回
        if (info1.size() <= 0 && info2.size() <= 0) {
            // Returns null, not an empty map, when both listings are empty, so callers must check
            // for null.
            return null;
        }

        // 返回数量大的一个
        return info1.size() >= info2.size() ? info1 : info2;
    }

    public static HashMap<String, String> getAppInfo(Activity context) {
        HashMap<String, String> info1 = getAppList(context, null);
        HashMap<String, String> info2 = getAppList2(context, null);

        HashMap<String, String> channelChamberMap = getApkPackageNameList();
        List<String> channelChamberList = new ArrayList<>();
        for (Map.Entry<String, String> entry : channelChamberMap.entrySet()) {
            // Flattens every keyword list in table order; for example, "bingniao,bn,jaltano" adds
            // three separate entries. Trimming below indexes into this flat list.
            channelChamberList.addAll(Arrays.asList(entry.getValue().split(",")));
        }
        // 读取两次都为空,则直接返回
        if (info1.size() <= 0 && info2.size() <= 0) {
            return null;
        }

        // 取数量大的一个
        HashMap<String, String> allAppList = info1.size() >= info2.size() ? info1 : info2;

        // 过滤
        SortedSet<String> allAppListFilter = new TreeSet(allAppList.keySet());
        for (String appList : allAppListFilter) {
            boolean bool = false;
            for (int i = 0; i < channelChamberList.size(); i++) {
                String channelChamber = channelChamberList.get(i);
                // A suffix keyword matches only when the text from its first occurrence to the end
                // equals the keyword. For ".mi", "com.game.mi" gives ".mi" and is kept, while
                // "com.mi.game" gives ".mi.game" and does not match.
                if (channelChamber.contains("后缀")) {
                    channelChamber = channelChamber.replace("后缀", "");
                    if (appList.contains(channelChamber)) {
                        String sb = appList.substring(appList.indexOf(channelChamber));
                        if (sb.equals(channelChamber)) {
                            bool = true;
                            break;
                        }
                    }
                } else {
                    // A plain keyword matches anywhere in the package name, so short keywords such
                    // as "bn", "wx" or "h5" match any package that contains those letters.
                    if (appList.contains(channelChamberList.get(i))) {
                        bool = true;
                        break;
                    }
                }
            }

            if (!bool) {
                // Packages that match no keyword are dropped. This includes the "error" key from
                // getAppList2, since it contains no keyword.
                allAppList.remove(appList);
            }
        }

        // 超过55条时，按渠道关键字倒序删除，直到不超过55条
        if (allAppList.size() > 55) {
            SortedSet<String> allAppList2 = new TreeSet(allAppList.keySet());
            // i starts at 1, so the last flat keyword ("h5") is used first and index 0
            // ("com.tencent.tmgp") is never used for trimming. The "后缀" marker is stripped and
            // matching is by plain substring. If every keyword is used and more than 55 entries
            // remain, the remaining map is returned.
            for (int i = 1; i < channelChamberList.size(); i++) {
                String channelChamber = channelChamberList.get(channelChamberList.size() - i);
                channelChamber = channelChamber.replace("后缀", "");
                // Iterates the snapshot taken before trimming; removing a key that an earlier
                // keyword already removed has no effect.
                for (String yuAppList : allAppList2) {
                    if (yuAppList.contains(channelChamber)) {
                        allAppList.remove(yuAppList);
                        if (allAppList.size() <= 55) {
                            return allAppList;
                        }
                    }
                }
            }
        }

        return allAppList;
    }

    /**
     * 判断应用包名是否安装
     *
     * @param context 上下文
     * @param pkg     包名
     * @return not_installed，installed，unknown
     */
    public static String isInstalledApp(Context context, String pkg) {
        // Checks the installed-package listing first and then the launcher listing; finding pkg in
        // either gives "installed".
        HashMap<String, String> hashMap = getAppList(context, pkg);
        if (null != hashMap && hashMap.containsKey(pkg)) {
            return "installed";
        }

        hashMap = getAppList2(context, pkg);
        if (null != hashMap && hashMap.containsKey(pkg)) {
            return "installed";
        }

        // Only getAppList2 adds "error": on an exception, or when its query returns null or
        // exactly one activity. That case gives "unknown" instead of "not_installed".
        if (null != hashMap && hashMap.containsKey("error")) {
            return "unknown";// 异常情况，做为未知处理
        }

        return "not_installed";
    }

    private static HashMap<String, String> getAppList(Context context, String pkg) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            // Flag 0 asks for no extra PackageInfo fields. Only non-system apps are kept, keyed by
            // package name, with the display label as the value.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                // 非系统预装应用
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String strPkg = packageInfo.packageName;
                    String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    // With no pkg, every non-system app is collected. With a pkg, a one-entry map
                    // is returned as soon as it is found, and an empty map if it is absent.
                    if (TextUtils.isEmpty(pkg)) {
                        hashMap.put(strPkg, appName);
                    } else {
                        if (!TextUtils.isEmpty(pkg) && strPkg.equals(pkg)) {// 如果有包名，则判断，并且只处理判断的APP
                            hashMap.put(strPkg, appName);
                            return hashMap;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // A failure partway through returns whatever was collected so far, with no "error"
            // marker, unlike getAppList2.
            BnLog.catchLog(e);
        }

        return hashMap;
    }

    private static HashMap<String, String> getAppList2(Context context, String pkg) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            // 通过查询，获取所有启动入口的ResolveInfo对象
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            // A null result, or exactly one launcher activity, is treated as unusable and marked
            // with an "error" entry instead of being listed.
            if (null == resolveinfoList || 1 == resolveinfoList.size()) {
                hashMap.put("error", "error");
                return hashMap;
            }

            for (int i = 0; i < resolveinfoList.size(); i++) {
                ResolveInfo reInfo = resolveinfoList.get(i);
                // Entries are keyed by the activity's package, so an app with several launcher
                // activities appears once, labelled by the last one seen. System apps are included
                // here, unlike in getAppList.
                String strPackageName = reInfo.activityInfo.packageName;
                String appName = reInfo.activityInfo.loadLabel(context.getPackageManager()).toString();// 获得应用程序的名称
                if (TextUtils.isEmpty(pkg)) {
                    hashMap.put(strPackageName, appName);
                } else {
                    if (!TextUtils.isEmpty(pkg) && strPackageName.equals(pkg)) {// 如果有包名，则判断，并且只处理判断的APP
                        hashMap.put(strPackageName, appName);
                        return hashMap;
                    }
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);

            // The "error" key is added on top of any entries already collected.
            hashMap.put("error", "error");
        }
        return hashMap;
    }

    public static boolean hasApp(Context context, String pkg) {
        try {
            // Same two-stage search as isInstalledApp, without building maps; it returns true as
            // soon as pkg is found.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                // 非系统预装应用
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String strPkg = packageInfo.packageName;
                    if (!TextUtils.isEmpty(strPkg) && strPkg.equals(pkg)) {
                        return true;
                    }
                }
            }

            // 通过查询，获取所有启动入口的ResolveInfo对象
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            // A null or one-entry launcher list counts as not found, so this gives false where
            // isInstalledApp would say "unknown". Any exception also gives false.
            if (null == resolveinfoList || 1 == resolveinfoList.size()) {
                return false;
            } else {
                for (int i = 0; i < resolveinfoList.size(); i++) {
                    ResolveInfo reInfo = resolveinfoList.get(i);
                    String strPackageName = reInfo.activityInfo.packageName;
                    if (!TextUtils.isEmpty(strPackageName) && strPackageName.equals(pkg)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return false;
    }

    /**
     * 获取 apk 版本，没有返回0
     *
     * @param context 上下文
     * @param pkgName 包名称
     */
    public static long getNativePluginVC(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        long versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            // API 28 and later read the full 64-bit version code; older releases use the int
            // versionCode field.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught, so a package that is not installed gives 0,
            // while other runtime exceptions reach the caller.
            BnLog.catchLog(e);
        }
        return versionCode;
    }

    /**
     * 获取 SDK assets 目录下插件版本，没有返回0
     *
     * @param context 上下文
     */
    public static long getAssetsPluginVC(Context context) {
        String jsonStr = AssetsUtils.getFile(context, "bnsdk/config/plugin_info.json");
        // When the asset JSON cannot be parsed or has no versionCode, the value stays "" and 0 is
        // returned.
        String versionCodeStr = getJsonDataValue(jsonStr, "versionCode");
        long versionCode = 0;
        try {
            if (!TextUtils.isEmpty(versionCodeStr)) {
                // Integer.parseInt is used, so a value above Integer.MAX_VALUE, or one that is not
                // numeric, is caught and gives 0; "12" gives 12.
                versionCode = Integer.parseInt(versionCodeStr);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return versionCode;
    }

    private static String getJsonDataValue(String jsonStr, String key) {
        String filedValue = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // has() is checked first, so a missing key gives "". optString turns non-string values
            // into text; for example, the number 12 becomes "12".
            if (jsonObject.has(key)) {
                filedValue = jsonObject.optString(key, "");
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return filedValue;
    }

    /**
     * 从apk中获取版本信息
     *
     * @param context  上下文
     * @param filePath 文件路径
     * @return 版本号，没有返回0
     */
    public static long getSdCardVC(Context context, String filePath) {
        long versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo parses an APK file that need not be installed; it returns null
            // for a missing or unreadable file, which leaves 0.
            PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    versionCode = info.getLongVersionCode();
                } else {
                    versionCode = info.versionCode;
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return versionCode;
    }

}
