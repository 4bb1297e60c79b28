/*
 * Decides whether a helper plugin APK must be installed or updated before a feature runs, asks the
 * user in a dialog, and hands the APK to the system installer. initConfig must run first: it fixes
 * the plugin package name and SD card location, reads the version codes of the bundled asset and
 * the SD copy, and copies the asset to the SD card on a background thread when the asset is newer.
 * startPlugin compares the installed, SD and required minimum versions, then either calls onFinish
 * at once or shows the dialog through tipsInstallPlugin. The dialog's callback is kept in a field
 * so that onResume, called by the host activity after the installer returns, can report whether
 * the install took effect. Two SharedPreferences keys remember that the user has already answered,
 * so later calls can skip the prompt.
 */
package com.jaltano.bn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.jaltano.sdk.adapter.BnFunctionVsAdapter;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.BnPackgeManager;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton whose fields are filled by initConfig and read by most other methods, so
 * initConfig must be called before startPlugin or onResume.
 */
public class PluginManager {

    /**
     * Set just before the installer is launched; onResume checks it, reports the result once and
     * clears it.
     */
    private boolean isInstalling = false;
    /**
     * Refreshed by isCopy after a copy; compared against the required minimum and the installed
     * version.
     */
    private long sdCardPluginVersionCode;//sd卡上的插件版本号
    private long assetsPluginVersionCode;//assets里的插件版本号
    private String pluginPN;//插件的包名
    private String filePath;//sd卡的文件夹路径
    private String fileName;//apk名称
    /**
     * Once a copy has succeeded, isCopy does not copy again while the process lives, even if the
     * versions still differ.
     */
    private boolean copyResult;//复制结果

    private static volatile PluginManager pluginManager = null;

    /**
     * Double-checked locking on a volatile field, so at most one instance is created even when
     * threads race.
     */
    public static PluginManager getInstance() {
        if (pluginManager == null) {
            synchronized (PluginManager.class) {
                if (pluginManager == null) {
                    pluginManager = new PluginManager();
                }
            }
        }
        return pluginManager;
    }

    /**
     * Holds the callback of the most recent dialog so onResume can call selectResult after the
     * installer returns.
     */
    private OnPluginInitCallBack onPluginInitCallBack;

    private void showLog(String log) {

        BnLog.d("PluginManager", log);
    }

    //初始化插件配置
    public void initConfig(final Context context) {
        showLog("init plugin config");
        pluginPN = "com.xjcsdelegateservice.psdk00998";

        filePath = BnFileUtils.getSDCardPath("jaltano") + "/sdk/plugin";
        fileName = "GamePlugin";

        // Both codes are read once here; only the SD code is refreshed later, by isCopy.
        assetsPluginVersionCode = BnPackgeManager.getAssetsPluginVC(context);
        sdCardPluginVersionCode = BnPackgeManager.getSdCardVC(context, filePath + "/" + fileName);

        // The copy runs off the caller's thread; because isCopy is synchronized, a startPlugin
        // call made meanwhile waits for it instead of starting a second copy.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    isCopy(context, filePath, fileName);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        }).start();
    }

    /**
     * Routes on tag: "wxlogin" and "mini_jump" use strict version rules and ignore stored answers,
     * while every other tag respects the user's earlier choice.
     */
    public void startPlugin(final Context context, String tag, long targetVersionCode, OnPluginInitCallBack onPluginInitCallBack) {

        showLog("start open plugin");

        // The plugin counts as installed if either the package lookup succeeds or a positive
        // version code is returned.
        final boolean hasInstall = BnPackgeManager.hasApp(context, pluginPN);//手机上是否已安装插件
        long nativeVersionCode = BnPackgeManager.getNativePluginVC(context, pluginPN);//手机上的插件版本

        // Runs synchronously so the SD version code is current before the comparisons below; this
        // can block the calling thread while the copy finishes.
        isCopy(context, filePath, fileName);//复制插件到sd卡

        showLog("type : " + tag + ", minVersionCode : " + targetVersionCode + ", native version : " + nativeVersionCode + ", sd version : " + sdCardPluginVersionCode);

        // For these tags backFinish is false, so declining the dialog calls onClose and the
        // feature does not continue.
        if ("wxlogin".equals(tag) || "mini_jump".equals(tag)) {

            //sd卡上的插件版本低于后台返回的最低版本时不支持此功能
            if (sdCardPluginVersionCode < targetVersionCode) {
                showLog("sd version < minVersionCode, not support");
                tipsInstallPlugin(context, "not_support", true, false, onPluginInitCallBack);
            } else {
                boolean needUpdate = false;
                // Example: installed 6, minimum 7 means update; installed 8 with 8 listed in the
                // force-update array also means update; installed 8 and not listed means no
                // update.
                if (hasInstall || nativeVersionCode > 0L) {

                    if (nativeVersionCode < targetVersionCode) {
                        needUpdate = true;
                    } else {
                        if (isFuTargetVersion(context, nativeVersionCode)) {
                            needUpdate = true;
                        }
                    }
                }

                // A missing plugin gets the install wording (needUpdate false); otherwise the
                // caller proceeds without a dialog.
                if ((!hasInstall && nativeVersionCode <= 0L) || needUpdate) {
                    tipsInstallPlugin(context, tag, needUpdate, false, onPluginInitCallBack);
                } else {
                    if (onPluginInitCallBack != null) {
                        onPluginInitCallBack.onFinish();
                    }
                }
            }
        } else {

            //sd卡上的插件版本低于后台返回的最低版本时不支持此功能
            if (sdCardPluginVersionCode < targetVersionCode) {
                showLog("sd version < minVersionCode, not support");
                tipsInstallPlugin(context, "not_support", true, true, onPluginInitCallBack);
            } else {
                boolean needUpdate = false;
                // Other tags offer an update only when the SD copy is newer than the installed one
                // and the user was not already asked about this SD version. Example: installed 3,
                // SD 5, stored answer 5 gives no prompt; stored answer 4 gives a prompt.
                if ((hasInstall || nativeVersionCode > 0L) && sdCardPluginVersionCode > 0L) {

                    if (sdCardPluginVersionCode <= nativeVersionCode || SharePreUtils.getLong("plugin_tops_version") == sdCardPluginVersionCode) {
                        needUpdate = false;
                    } else {
                        needUpdate = true;
                    }
                }

                //用户已手动确认过安装插件，下次则不用再弹窗提示安装app
                if ((!hasInstall && nativeVersionCode <= 0L && !SharePreUtils.getBoolean("nohint_install_plugin")) || needUpdate) {
                    // A missing plugin is offered only until the user has answered once, because
                    // both dialog buttons set nohint_install_plugin.
                    tipsInstallPlugin(context, tag, needUpdate, true, onPluginInitCallBack);
                } else {
                    if (onPluginInitCallBack != null) {
                        onPluginInitCallBack.onFinish();
                    }
                }
            }
        }
    }

    /**
     * Adapts PluginLoadListener: onFinish maps to onCreate, selectResult and onClose are ignored,
     * and only exceptions thrown during this synchronous call reach onError.
     */
    public void startPlugin(final Context context, String tag, long targetVersionCode, final PluginLoadListener pluginLoadListener) {
        try {
            startPlugin(context, tag, targetVersionCode, new OnPluginInitCallBack() {
                @Override
                public void selectResult(boolean firstArrive, boolean isinstall) {
                }

                @Override
                public void onFinish() {
                    if (pluginLoadListener != null) {
                        pluginLoadListener.onCreate();
                    }
                }

                @Override
                public void onClose() {
                }
            });
        } catch (Throwable e) {
            BnLog.catchLog(e);
            if (pluginLoadListener != null) {
                pluginLoadListener.onError(e);
            }
        }
    }

    /**
     * Picks the dialog text from needUpdate and tag; not_support gets a single-button dialog, and
     * the outcome goes to the given callback.
     */
    private void tipsInstallPlugin(final Context context, final String tag, boolean needUpdate, final boolean backFinish, final OnPluginInitCallBack onPluginInitCallBackv) {

        showLog("show tips install plugin, tag : " + tag + ", needUpdate : " + needUpdate + ", backFinish : " + backFinish);
        // Overwrites any earlier callback, so only the latest dialog's callback is reported from
        // onResume.
        onPluginInitCallBack = onPluginInitCallBackv;
        final BnHintDialog dialog = new BnHintDialog(context);

        if (needUpdate) {

            if ("wxlogin".equals(tag)) {
                dialog.setData("游戏官方红包插件有新版本，未更新无法使用该功能，是否同意更新红包插件？", "不同意", "同意");
            } else if ("mini_jump".equals(tag)) {
                dialog.setData("游戏辅助插件有新版本，未更新无法使用该功能，是否同意安装游戏辅助插件？", "不同意", "同意");
            } else if ("not_support".equals(tag)) {

                dialog.setData("当前游戏辅助插件版本较低暂不支持此功能，请尝试把游戏更新到最新版本。", "确定");
            } else {
                dialog.setData("游戏辅助插件有新版本，是否同意更新游戏辅助插件？", "不同意", "同意");
            }
        } else {
            if ("wxlogin".equals(tag)) {
                dialog.setData("当前未安装游戏官方红包插件，未安装无法使用该功能，是否同意安装红包插件？", "不同意", "同意");
            } else if ("mini_jump".equals(tag)) {
                dialog.setData("当前未安装游戏辅助插件，未安装无法使用该功能，是否同意安装游戏辅助插件？", "不同意", "同意");
            } else {
                dialog.setData("当前未安装游戏辅助插件，是否同意安装游戏辅助插件？", "不同意", "同意");
            }
        }
        dialog.setOnClickListener(new BnHintDialog.OnClickListener() {

            @Override
            public void clickLeft() {
                showLog("disagree install");
                // Declining also records the answer and the current SD version, so later calls for
                // other tags will not prompt again for this version.
                SharePreUtils.putBoolean("nohint_install_plugin", true);//用户不同意，下次不再提醒
                SharePreUtils.putLong("plugin_tops_version", sdCardPluginVersionCode);
                dialog.dissmiss();
                if (onPluginInitCallBackv != null) {
                    onPluginInitCallBackv.selectResult(false, false);
                    // backFinish lets generic tags continue without the plugin, while "wxlogin"
                    // and "mini_jump" close instead.
                    if (backFinish) {
                        onPluginInitCallBackv.onFinish();
                    } else {
                        onPluginInitCallBackv.onClose();
                    }
                }
            }

            @Override
            public void clickRight() {

                // For not_support the button only dismisses the dialog; no preferences are
                // written, so the check repeats on the next call.
                if ("not_support".equals(tag)) {
                    showLog("not support install");
                    dialog.dissmiss();
                    if (onPluginInitCallBackv != null && backFinish) {
                        onPluginInitCallBackv.onFinish();
                    }
                    return;
                }

                showLog("agree install");
                SharePreUtils.putBoolean("nohint_install_plugin", true);//用户同意，下次不再提醒
                SharePreUtils.putLong("plugin_tops_version", sdCardPluginVersionCode);
                dialog.dissmiss();

                // Installs only when the SD copy is at least as new as the bundled one. Example:
                // asset 9, SD still 7 after a failed copy, so the toast is shown and nothing is
                // installed.
                if (sdCardPluginVersionCode >= assetsPluginVersionCode) {

                    // onClose fires before the installer starts; the real outcome arrives later
                    // through onResume and selectResult.
                    if (onPluginInitCallBackv != null) {
                        onPluginInitCallBackv.onClose();
                    }
                    installPlugin(context, filePath, fileName);
                } else {
                    ToastUtils.show("安装插件失败，文件不完整。");

                    if (onPluginInitCallBackv != null && backFinish) {
                        onPluginInitCallBackv.onFinish();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 同步方法复制插件
     */
    private synchronized void isCopy(Context context, String path, String name) {
        if (assetsPluginVersionCode > sdCardPluginVersionCode && !copyResult) {//assets里的插件版本更高时从assets复制到sd卡
            copyPlugin(context, path, name);

            sdCardPluginVersionCode = BnPackgeManager.getSdCardVC(context, filePath + "/" + fileName);
        }
    }

    /**
     * 同步方法复制插件
     */
    private synchronized boolean copyPlugin(Context context, String path, String name) {

        showLog("start copy plugin from assets");

        // This local shadows the field; the field takes its value at the end, including false
        // after a failure.
        boolean copyResult = false;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            // The asset path is fixed and does not depend on the name argument; only the
            // destination uses path and name.
            inputStream = context.getAssets().open("bnsdk/config/GamePlugin");

            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            File saveFile = new File(path, name);
            fileOutputStream = new FileOutputStream(saveFile);

            int len = 0;
            byte buffer[] = new byte[1024];

            // read returns -1 at end of stream, so the loop stops on any value that is not
            // positive.
            while ((len = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();

            copyResult = true;

        } catch (Throwable throwable) {
            // After a failure copyResult stays false, so a later isCopy call will try again.
            BnLog.catchLog("PluginManager", "copy plugin from assets error", throwable);
            BnBugCrashUtils.uploadEvent("插件-复制插件到SD卡失败", BnBugCrashUtils.getErrorStack(throwable));
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Throwable throwable) {
                BnLog.catchLog(throwable);
            }
        }
        this.copyResult = copyResult;
        return copyResult;
    }

    /**
     * 安装apk的整个流程
     */
    private void installPlugin(Context context, String path, String name) {
        showLog("start install plugin");

        // Set before launching so onResume treats the next return to the activity as the installer
        // finishing.
        isInstalling = true;
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path, name);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (sdkInt >= Build.VERSION_CODES.N) {// 检验是否为7.0及以上版本
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = BnFunctionVsAdapter.getUriForFile(context, "com.jaltano.sdk.fileProvider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        } catch (Throwable e) {
            BnLog.catchLog(e);

            // The fallback tries again with a provider authority built from the host app's package
            // name.
            isInstalling = false;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(path, name);
                if (sdkInt >= Build.VERSION_CODES.N) {// 检验是否为7.0及以上版本
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String packageName = context.getPackageName();
                    String fileProvider = packageName + ".fileProvider";
                    Uri contentUri = BnFunctionVsAdapter.getUriForFile(context.getApplicationContext(), fileProvider, file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                }
                context.startActivity(intent);

            } catch (Throwable throwable) {
                BnBugCrashUtils.uploadEvent("插件-安装插件失败", BnBugCrashUtils.getErrorStack(throwable));
                BnLog.catchLog(throwable);
                Toast.makeText(context, "安装错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取已安装的插件版本名
     */
    public String getPluginVersionName(Context context, String packageName) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageinfo;
        String versionName = "";
        try {
            packageinfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            showLog("get plugin version error " + e.getMessage());
            BnLog.catchLog(e);
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return versionName;
    }

    /**
     * 根据插件版本号判断是不是需要强制更新的版本
     *
     * @param versionCode 当前安装的插件的版本号
     */
    public static boolean isFuTargetVersion(Context context, long versionCode) {

        String json = AssetsUtils.getFile(context, "bnsdk/config/plugin_info.json");

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("wxloginForceUpdate")) {
                JSONArray jsonArray = jsonObject.optJSONArray("wxloginForceUpdate");
                for (int i = 0; i < jsonArray.length(); i++) {
                    long value = Long.parseLong(String.valueOf(jsonArray.get(i)));
                    if (versionCode == value) {
                        return true;
                    }
                }
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return false;
    }

    /**
     * 在activity中使用
     */
    public void onResume(final Activity activity) {
        showLog("start onResume");
        if (isInstalling) {
            showLog("onResume , isInstalling = true");
            isInstalling = false;
            long nativeVersionCode = BnPackgeManager.getNativePluginVC(activity, pluginPN);//手机上的插件版本
            showLog("onResume, native version : " + nativeVersionCode + ", sd version : " + sdCardPluginVersionCode);
            if (onPluginInitCallBack != null) {
                onPluginInitCallBack.selectResult(true, nativeVersionCode >= sdCardPluginVersionCode);
            }
        }
    }

    public String getPluginPN() {
        return pluginPN;
    }

    /**
     * selectResult reports a decline as (false, false) and the installer outcome from onResume
     * with firstArrive true. onFinish means the caller may proceed, and onClose means it should
     * stop.
     */
    public interface OnPluginInitCallBack {

        //选择结果
        public void selectResult(boolean firstArrive, boolean isinstall);

        //可直接进入到下一环节
        public void onFinish();

        //不进入游戏直关闭当前界面
        public void onClose();
    }

    public interface PluginLoadListener {

        //插件可用
        public void onCreate();

        //打开插件出错
        public void onError(Throwable throwable);
    }
}
