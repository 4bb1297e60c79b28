/*
 * Shows an app update notice in a BnWebView with update and cancel buttons, then drives the
 * download and install. The caller sets updateInfo before the dialog is built. An update_type of
 * "1" makes the update forced, so cancelling or a close request from the page ends the game, while
 * other values just close the dialog. The update button checks network and link, then either opens
 * a non-APK link externally or prunes the update folder and starts a DownloadDialog that reports
 * to dlSuccess or dlFail. dlSuccess launches the system installer, and failures lead to dialogs
 * offering a retry or the web link.
 */
package com.jaltano.sdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.adapter.BnFunctionVsAdapter;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.webview.BnFullscreenWebDialog;
import com.jaltano.sdk.ui.widget.BnWebView;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.FinishApplicationManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 弹出更新弹框
 *
 */

public final class UpdateDialogFragment extends BaseDialogFragment implements DownloadResult, BnWebView.OnBnInterceptListener, BnWebView.OnHttpInterceptListener {
    private FrameLayout webContainer;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Set through setUpdateInfo and may be null; in that case init shows the built-in notice and
     * the cancel button does nothing.
     */
    InitEntity.Update updateInfo;
    private BnWebView webView;
    /**
     * Told once the dialog is dismissed, after the web view is destroyed.
     */
    private InitDismissListener dismissListener;

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.dialogFragmentUpdate);
    }

    /**
     * Builds the view in order: find the buttons, label cancel by update type, put a new web view
     * in the container and load the message, then wire the buttons and the back key. The lookups
     * rely on contentView already being set when this runs.
     */
    @Override
    protected void init() {
        super.init();
        webContainer = (FrameLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.flWeb));
        confirmButton = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnUpdate));
        cancelButton = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnClose));

        if (updateInfo != null) {
            // Update type "1" is the forced case, so the cancel button is labelled to quit the
            // game; any other value, including null, gets a postpone label.
            if ("1".equals(updateInfo.update_type)) {
                cancelButton.setText("退出游戏");
            } else {
                cancelButton.setText("下次再说");
            }
        }
        // The fragment registers itself for both kinds of page intercept, so close, go and plain
        // HTTP link requests from the page come back to the intercept methods below.
        webView = new BnWebView(getActivity(), "update");
        webView.setFragment(this);
        webView.setOnBnInterceptListener(this);
        webView.setScrollShow(false);
        webView.setOnHttpInterceptListener(this);
        webContainer.addView(webView.getWebView());
        // Falls back to a fixed red HTML notice when there is no update info or its msg is empty.
        if (updateInfo != null && !StringUtils.isEmpty(updateInfo.msg)) {
            webView.loadData(updateInfo.msg);
        } else {
            webView.loadData("<p style='color:#FF0000'>当前有新版本需要更新，请前往进行下载更新。</p>");
        }

        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null updateInfo leaves this button with no effect.
                if (updateInfo != null) {
                    if ("1".equals(updateInfo.update_type)) {
                        // 强制更新的情况
                        FinishApplicationManager.getInstance().over(1);
                        // In the forced case, over(1) runs first and then killGame with the
                        // current activity.
                        FinishApplicationManager.getInstance().killGame(getActivity());
                    } else {
                        onClose();
                    }
                }
            }
        });
        // Consumes the back key's ACTION_DOWN so the dialog cannot be closed with back; the
        // matching ACTION_UP and all other keys return false and pass on.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    /**
     * Must be called before the dialog is shown, because init reads it once for the cancel label
     * and the web content.
     */
    public final void setUpdateInfo(InitEntity.Update updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Creates an instance with an empty argument bundle; the update info is set afterwards through
     * setUpdateInfo.
     */
    public static UpdateDialogFragment create() {
        Bundle bundle = new Bundle();
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Finds the web container and the buttons and labels the cancel button by update type, the
     * same steps that open init().
     */
    private void initViews() {
        webContainer = (FrameLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.flWeb));
        confirmButton = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnUpdate));
        cancelButton = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnClose));

        if (updateInfo != null) {
            if ("1".equals(updateInfo.update_type)) {
                cancelButton.setText("退出游戏");
            } else {
                cancelButton.setText("下次再说");
            }
        }
    }

    /**
     * Depends on initViews having run, since it adds the web view to webContainer and wires
     * confirmButton and cancelButton. It repeats the rest of init() after the view lookups.
     */
    private void setupWebView() {
        webView = new BnWebView(getActivity(), "update");
        webView.setFragment(this);
        webView.setOnBnInterceptListener(this);
        webView.setScrollShow(false);
        webView.setOnHttpInterceptListener(this);
        webContainer.addView(webView.getWebView());
        if (updateInfo != null && !StringUtils.isEmpty(updateInfo.msg)) {
            webView.loadData(updateInfo.msg);
        } else {
            webView.loadData("<p style='color:#FF0000'>当前有新版本需要更新，请前往进行下载更新。</p>");
        }

        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateInfo != null) {
                    if ("1".equals(updateInfo.update_type)) {
                        // 强制更新的情况
                        FinishApplicationManager.getInstance().over(1);
                        FinishApplicationManager.getInstance().killGame(getActivity());
                    } else {
                        onClose();
                    }
                }
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    /**
     * Checks run in order: network first, then a non-empty link, then the link's format. A missing
     * link shows a toast pointing to the official site.
     */
    private void startDownload() {
        if (!DeviceInfoManager.getInstance().isHaveNetwork()) {
            ToastUtils.show("当前无网络，请检查网络是否连接");
            return;
        }

        if (updateInfo != null && !StringUtils.isEmpty(updateInfo.link)) {
            // When judgeFormat does not accept the link as an apk, the link is handed to an
            // external viewer instead of being downloaded.
            final boolean judgeFormat = BnFileUtils.judgeFormat(updateInfo.link, "apk");
            if (!judgeFormat) {
                openWebLink();

            } else {
                try {
                    // 清除老的安装包
                    String updatePath = BnFileUtils.getOutsideFilePath(getActivity(), "update");   // 获取升级安装包存放地址
                    File apkFile = new File(updatePath);
                    // listFiles returns null when the update folder does not exist, so
                    // files.length then throws. The catch logs it and the download still starts
                    // below.
                    final File[] files = apkFile.listFiles();
                    if (files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            BnLog.d("UpdateDialogFragment", "get native apk file name: " + file);
                            // Only a file named with the md5 of the current link is kept, and
                            // files from other links are removed. For example, with link A
                            // downloaded earlier and link B now, the file named md5(A) is deleted.
                            if (!file.getName().equals(HashUtils.md5(updateInfo.link))) {
                                //文件名字不等于本次下载需要的apk时，删除该文件
                                file.delete();
                            }
                        }
                    }
                } catch (Throwable e) {
                    BnLog.catchLog("UpdateDialogFragment", "delete native apk old file error", e);
                }
                // Runs whether or not the cleanup succeeded.
                showDownloadDialog();
            }
        } else {
            ToastUtils.show("获取下载链接失败，请从官网进行下载");
        }
    }

    /**
     * Creates a new DownloadDialog each time, so the isAdded guard passes for it. updateInfo must
     * be non-null because its link is read here. This fragment is the result callback, so the
     * outcome arrives in dlSuccess or dlFail.
     */
    final void showDownloadDialog() {
        Bundle bundle = new Bundle();
        DownloadDialog fragment = new DownloadDialog();
        fragment.setArguments(bundle);

        if (!fragment.isAdded()) {
            fragment.setDownloadUrl(updateInfo.link);
            fragment.setResultCallback(this);
            fragment.show(getActivity().getFragmentManager(), "updata_loading_dialog");
        }
    }

    /**
     * Same pruning as in startDownload: removes each file in the update folder whose name differs
     * from the md5 of the current link. Any failure, including a missing folder, is only logged.
     */
    private void deleteOldApks() {
        try {
            // 清除老的安装包
            final String updatePath = BnFileUtils.getOutsideFilePath(getActivity(), "update");   // 获取升级安装包存放地址
            final File apkFile = new File(updatePath);
            final File[] files = apkFile.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    BnLog.d("UpdateDialogFragment", "get native apk file name: " + file);
                    if (!file.getName().equals(HashUtils.md5(updateInfo.link))) {
                        //文件名字不等于本次下载需要的apk时，删除该文件
                        file.delete();
                    }
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog("UpdateDialogFragment", "delete native apk old file error", e);
        }
    }

    /**
     * Starts the system installer for the APK at path with request code 50. On targetSdkVersion 24
     * and up the file must be shared as a content URI through a FileProvider, since file URIs are
     * rejected there; older targets use a plain file URI.
     */
    private void installApk(String path) {
        BnLog.d("UpdateDialogFragment", "installApk intent to install APK");
        int version = getActivity().getApplicationInfo().targetSdkVersion;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (version >= 24) {
                // setFlags replaces the flags, so from here only the read grant is set on this
                // intent.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = BnFunctionVsAdapter.getUriForFile(getActivity(), "com.jaltano.demo.fileProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                BnLog.d("UpdateDialogFragment", "the VERSION is < 24");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Request code 50 is the one onActivityResult checks.
            startActivityForResult(intent, 50);
        } catch (Throwable e) {
            BnLog.catchLog("UpdateDialogFragment", "into install error", e);

            // Second attempt, only for targets 24 and up, with the provider authority built from
            // the package name of the SDK's init context plus ".fileProvider". On older targets,
            // or if this also throws, the install error dialog is shown.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(path);
                if (version >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String pkgName = BnSdkStateManager.getInstance().initContext.getPackageName();
                    final String authority = pkgName + ".fileProvider";
                    Uri uri = BnFunctionVsAdapter.getUriForFile(getActivity().getApplicationContext(), authority, file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivityForResult(intent, 50);
                    return;
                }
            } catch (Throwable te) {
                BnLog.catchLog(te);
            }
            showInstallError("未知原因无法安装");
        }
    }

    /**
     * Opens the system settings screen for allowing installs from unknown sources, in a new task.
     */
    private void openUnknownSourcesSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    /**
     * Only request code 50 from the installer is handled, and only resultCode 1 shows the failure
     * dialog. RESULT_OK (-1) and RESULT_CANCELED (0) leave the dialog as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BnLog.d("UpdateDialogFragment", "installApk The result of install APK:" + resultCode);
        switch (requestCode) {
            case 50:
                if (resultCode == 1) {
                    showInstallError("应用安装失败");
                }
                break;
        }
    }

    /**
     * Offers two ways forward from a failed install: open the update link, or clear the update
     * folder and download again if there is a network. Errors while building or showing the dialog
     * are only logged.
     */
    private void showInstallError(String message) {
        try {
            UpdateDialogFragment fragment = this;
            new AlertDialog.Builder(getActivity())
                    .setMessage(message).setPositiveButton("跳转网页", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fragment.openWebLink();
                }
            }).setNegativeButton("重新下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The retry deletes everything in the update folder first, including any file
                    // for the current link, so the new download starts from nothing.
                    fragment.removeOldApk();

                    if (!DeviceInfoManager.getInstance().isHaveNetwork()) {
                        ToastUtils.show("当前无网络，请检查网络是否连接");
                        return;
                    }
                    fragment.showDownloadDialog();
                }
            })
                    .show();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Unlike the md5-based pruning, this removes all files in the update folder; an empty path
     * skips the delete.
     */
    private void removeOldApk() {
        BnLog.d("UpdateDialogFragment", "remove old apk");
        String updatePath = BnFileUtils.getOutsideFilePath(getActivity(), "update");   // 获取升级安装包存放地址
        if (!StringUtils.isEmpty(updatePath)) {
            BnFileUtils.deleteFiles(updatePath);
        }
    }

    /**
     * Same choices as dlFail, but with a caller-supplied message: retry the download if there is a
     * network, or open the link.
     */
    private void showDownloadFailDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message).setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!DeviceInfoManager.getInstance().isHaveNetwork()) {
                    ToastUtils.show("当前无网络，请检查网络是否连接");
                    return;
                }
                showDownloadDialog();
            }
        }).setNegativeButton("跳转网页", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWebLink();
            }
        })
                .show();
    }

    /**
     * Passes updateInfo.link to whichever app handles ACTION_VIEW for it. A null updateInfo or no
     * matching app ends in the catch and is only logged.
     */
    final void openWebLink() {
        try {
            Intent intent = new Intent();//创建Intent对象
            intent.setAction(Intent.ACTION_VIEW);//为Intent设置动作
            intent.setData(Uri.parse(updateInfo.link));//为Intent设置数据
            startActivity(intent);//将Intent传递给Activity
        } catch (Throwable e) {
            BnLog.catchLog("UpdateDialogFragment", "into web error", e);
        }
    }


    public final void setDismissListener(InitDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Destroys the embedded WebView before telling the listener, so the listener runs after the
     * page is gone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (webView != null && webView.getWebView() != null) {
            webView.getWebView().destroy();
        }
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }

    /**
     * A close request from the page has the same outcome as the cancel button: the forced type
     * ends the game, any other type closes the dialog, and a null updateInfo does nothing.
     */
    @Override
    public void interceptClos(final int reson) {
        if (updateInfo != null) {
            if ("1".equals(updateInfo.update_type)) {
                // 强制更新的情况
                FinishApplicationManager.getInstance().over(1);
                FinishApplicationManager.getInstance().killGame(getActivity());
            } else {
                onClose();
            }
        }
    }

    @Override
    public void interceptOpenView(String url, String type, String viewName) {

    }

    /**
     * Loads the page in a new BnWebView that is not added to the layout, with this fragment as its
     * intercept listener. Both url and referer are URL-decoded as UTF-8, so "%2F" becomes "/". The
     * referer is sent as a Referer header only when it is non-empty, and an empty url loads
     * nothing.
     */
    @Override
    public void interceptGo(String url, String referer) {
        BnWebView webView = new BnWebView(getActivity(), "hide");
        webView.setOnBnInterceptListener(this);
        webView.setScrollShow(false);
        webView.setOnHttpInterceptListener(this);
        if (!StringUtils.isEmpty(referer)) {
            if (!StringUtils.isEmpty(url)) {
                try {
                    Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                    additionalHttpHeaders.put("Referer", URLDecoder.decode(referer, "UTF-8"));
                    webView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"), additionalHttpHeaders);
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        } else {
            if (!StringUtils.isEmpty(url)) {
                try {
                    webView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"));
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        }
    }

    /**
     * Opens the url as given, without decoding, in a full-screen web dialog; failures are logged.
     */
    @Override
    public void interceptHttp(String url) {
        try {
            BnFullscreenWebDialog webDialog = BnFullscreenWebDialog.newInstance();
            webDialog.setData(url);
            webDialog.show(getActivity().getFragmentManager(), "fullscreen_web_dialog");
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * These intercepts, like interceptOpenView above, have no action in this dialog.
     */
    @Override
    public void interceptBindTel(int type, String mobile) {

    }

    @Override
    public void interceptLogout() {

    }

    @Override
    public void interceptRealName() {

    }

    @Override
    public void interceptFromWxMini(String[] s) {

    }

    @Override
    public void interceptChgpwd(String pswlv) {

    }

    /**
     * Called by the DownloadDialog with the saved APK path. It runs the same install sequence as
     * installApk: request code 50 first, then the package-name authority as a fallback, and the
     * install error dialog if both fail.
     */
    @Override
    public void dlSuccess(String apkPath) {
        BnLog.d("UpdateDialogFragment", "installApk intent to install APK");
        int version = getActivity().getApplicationInfo().targetSdkVersion;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(apkPath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (version >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = BnFunctionVsAdapter.getUriForFile(getActivity(), "com.jaltano.demo.fileProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                BnLog.d("UpdateDialogFragment", "the VERSION is < 24");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivityForResult(intent, 50);
        } catch (Throwable e) {
            BnLog.catchLog("UpdateDialogFragment", "into install error", e);

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(apkPath);
                if (version >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String pkgName = BnSdkStateManager.getInstance().initContext.getPackageName();
                    final String authority = pkgName + ".fileProvider";
                    Uri uri = BnFunctionVsAdapter.getUriForFile(getActivity().getApplicationContext(), authority, file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivityForResult(intent, 50);
                    return;
                }
            } catch (Throwable te) {
                BnLog.catchLog(te);
            }
            showInstallError("未知原因无法安装");
        }
    }

    /**
     * Called when the download fails. Shows a fixed failure message with a retry button that
     * re-checks the network and opens a fresh DownloadDialog, and a second button that opens the
     * link.
     */
    @Override
    public void dlFail(String max) {
        new AlertDialog.Builder(getActivity())
                .setMessage("更新失败").setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!DeviceInfoManager.getInstance().isHaveNetwork()) {
                    ToastUtils.show("当前无网络，请检查网络是否连接");
                    return;
                }
                showDownloadDialog();
            }
        }).setNegativeButton("跳转网页", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWebLink();
            }
        })
                .show();
    }

}
