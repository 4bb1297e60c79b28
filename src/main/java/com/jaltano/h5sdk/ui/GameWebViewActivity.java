/*
 * Hosts an HTML5 game in a WebView and hands each lifecycle event on to the BN_Platform singleton.
 * onCreate shows a progress dialog and starts SplashScreenActivity for a result. A matching result
 * leads, through a permission request on newer systems, to init. When the platform reports
 * success, startGame loads the configured URL through CacheWebViewManager, and this activity then
 * receives load progress and errors as the page loader. The static mActivity, set in onCreate, is
 * the Activity passed to every platform call and is exposed through getActivity.
 */
package com.jaltano.h5sdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.jaltano.h5sdk.cache.CacheWebViewBaseClient;
import com.jaltano.h5sdk.cache.CacheWebViewManager;
import com.jaltano.sdk.utils.AndroidBug5497Workaround;
import com.jaltano.h5sdk.common.H5Common;
import com.jaltano.h5sdk.iapi.H5IPageLoader;
import com.jaltano.h5sdk.webview.MyWebView;
import com.jaltano.h5sdk.webview.WebViewBase;
import com.jaltano.sdk.platform.BN_Platform;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

@SuppressLint("StaticFieldLeak")
public class GameWebViewActivity extends Activity implements H5IPageLoader {

    /**
     * 当前 Activity
     */
    private static Activity mActivity;

    /**
     * 当前 GameWebViewActivity
     */
    public GameWebViewActivity gameWebView;

    /**
     * 游戏 WebView UI
     */
    public WebViewBase gameView;

    /**
     * 页面加载
     */
    private ProgressDialog progressDialog;

    /**
     * 等待SplashActivity返回标示
     */
    private boolean isSplashScreen = false;

    /**
     * 页面加载失败后是否已重新加载
     */
    private boolean hasReloaded = false;

    // -------------------------------------------------------------------

    /**
     * 获取当前 Activity
     */
    public static Activity getActivity() {
        // Returns the instance most recently stored by onCreate, or null if no instance has been
        // created yet.
        return mActivity;
    }

    // -------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first because the platform call and the splash intent below both use mActivity.
        mActivity = this;
        gameWebView = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // The cache manager is initialized here, before startGame uses it to load the game URL.
        CacheWebViewManager.getInstance().init(this);

        gameView = new WebViewBase(this);
        // The dialog cannot be cancelled by the user. It closes only when onProgressChanged sees
        // progress above 60, or when fail runs.
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("游戏正在 加载中...");
        progressDialog.show();

        // 初始化 BN_Platform
        BN_Platform.getInstance().onCreate(mActivity);

        // 启动 SplashActivity
        if (!isSplashScreen) {
            // A new instance always starts with this flag false, so the splash is launched once
            // per creation. init resets it. Request code 1234 is the one onActivityResult checks
            // for.
            isSplashScreen = true;
            Intent intent = new Intent();
            intent.setClass(mActivity, SplashScreenActivity.class);
            startActivityForResult(intent, 1234);
        }
    }

    public void setViewOrientation() {
        CacheWebViewBaseClient.init();
        // Applies the adapter's orientation setting. "0" forces sensor portrait and "1" forces
        // sensor landscape. An empty or any other value leaves the requested orientation
        // unchanged.
        final String orientation = BnVersionAdapter.getInstance().getOrientation();
        if (!TextUtils.isEmpty(orientation)) {
            if (orientation.equals("0")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (orientation.equals("1")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    /**
     * 请求权限
     */
    public void getPermission() {
        BN_Platform.getInstance().onRequestRunPermission(mActivity, null, new ICallback() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                // Only code 66 continues to init. Any other code leaves the progress dialog
                // showing and starts nothing further.
                if (i == 66) {
                    init();
                }
            }
        });
    }

    /**
     * 初始化
     */
    public void init() {
        isSplashScreen = false;
        // This is the package versionName, or "0.0.0" if the lookup fails.
        String versionCode = getVersionCode(mActivity);
        BnVersionAdapter.getInstance().init(mActivity);
        // The orientation passed to the platform comes from the device's current configuration,
        // not from the adapter setting.
        int orientation = isLandscape(mActivity) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        BN_Platform.getInstance().init(mActivity, orientation, true, versionCode, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                // Code 64 is the only path that loads the game. Every other code ends in the exit
                // dialog. setViewOrientation runs here, after the adapter was initialized earlier
                // in this method.
                if (64 == code) {
                    // 获取配置的 url
                    String url = BnVersionAdapter.getInstance().getH5Url();
                    setViewOrientation();
                    if (!TextUtils.isEmpty(url)) {
                        // For URLs on this path, "{os}" becomes "android" and "{muid}" becomes the
                        // adapter's IMEI value. The user agent is also replaced, and this must
                        // happen before startGame begins the load.
                        if (url.contains("oauth.platform.example/fusion/app")) {
                            url = url.replace("{os}", "android")
                                    .replace("{muid}", BnVersionAdapter.getInstance().getIMEI());
                            gameView.getSettings().setUserAgentString(WebViewBase.ua);
                        }
                        startGame(url);
                    } else {
                        H5Common.showLog("游戏Url 为 null , url : " + url);
                        fail("游戏初始化加载失败 , 请尝试重新打开游戏");
                    }
                } else {
                    H5Common.showLog("游戏初始化加载失败");
                    fail("游戏初始化加载失败 , 请尝试重新打开游戏");
                }
            }
        });
    }

    /**
     * 启动游戏
     *
     * @param url 游戏 Url
     */
    public void startGame(final String url) {
        H5Common.showLog("Game Start , Url : " + url);
        // The web view becomes the content only now. Until this point, only the progress dialog is
        // on screen.
        setContentView(gameView);

        // On API 28 and above, the layout extends into the short-edge display cutout and the
        // status bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            H5Common.showLog("phone is Full screen , open LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        JavaInterface.setActivity(mActivity);
        JavaInterface.setWebView(gameView);
        // Registering this activity means the onProgressChanged, onPageFinished and
        // onReceivedError methods below receive the web view's load events.
        gameView.setPageLoader(this);
        CacheWebViewManager.getInstance().loadUrl(gameView, url);
        AndroidBug5497Workaround.assistActivity(mActivity, gameView);
    }

    /**
     * 初始化出错
     *
     * @param msg 错误信息
     */
    public void fail(String msg) {
        // The progress dialog is closed first so the alert is not shown alongside it.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        new AlertDialog.Builder(mActivity)
                .setTitle("系统提示")
                .setMessage(msg)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        int currentPID = android.os.Process.myPid();
                        // Finishing and then killing the process ends the app outright, rather
                        // than just returning to a previous screen.
                        if (currentPID != 0) android.os.Process.killProcess(currentPID);
                    }
                })
                .show();
    }

    //-----------------------------------------------------------------

    @Override
    public void onProgressChanged(int newProgress) {
        // Example: progress 61 closes the dialog, but 60 does not. Later calls do nothing, because
        // isShowing is false by then.
        if (newProgress > 60) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPageFinished(String url) {
        H5Common.showLog("Page Load Finished");
    }

    @Override
    public void onReceivedError(MyWebView webView, int failCode, String errMsg, String failUrl) {
        H5Common.showLog("Page Failed To Load");
        H5Common.showLog("ErrorCode : " + failCode);
        H5Common.showLog("Desc : " + errMsg);
        H5Common.showLog("FailingUrl : " + failUrl);
        // Only http or https failures trigger a reload; a reload is tried once, and a further
        // failure shows the error dialog.
        if (failUrl.contains("http:") || failUrl.contains("https:")) {
            // hasReloaded is never reset, so each activity instance reloads at most once. Failures
            // on URLs without http: or https: are only logged.
            if (!hasReloaded) {
                hasReloaded = true;
                gameView.reload();
            } else {
                fail("游戏初始化加载失败 , 请尝试重新打开游戏");
            }
        }
    }

    //-----------------------------------------------------------------

    // 返回键监听
    @Override
    public void onBackPressed() {
        // Exiting is decided by the platform. Code 27 closes the app at once, code 28 asks the
        // user to confirm, and any other code keeps the game running.
        BN_Platform.getInstance().exit(mActivity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject info) {
                if (27 == code) {
                    finish();
                    int currentPID = android.os.Process.myPid();
                    if (currentPID != 0) {
                        android.os.Process.killProcess(currentPID);
                    }
                } else if (28 == code) {
                    onQuitGameView();
                }
            }
        });
    }

    // 触发网游退出
    public void onQuitGameView() {
        // Confirming finishes the activity and kills the process. Choosing to continue simply
        // dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("系统提示")
                .setMessage("请确认是否要退出游戏！")
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        int currentPID = android.os.Process.myPid();
                        if (currentPID != 0) {
                            android.os.Process.killProcess(currentPID);
                        }
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // nothing to do
                    }
                })
                .show();
    }

    // -----------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        BN_Platform.getInstance().onStart(mActivity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BN_Platform.getInstance().onRestart(mActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The web view is paused together with the platform, and resumed together with it in
        // onResume.
        gameView.onPause();
        BN_Platform.getInstance().onPause(mActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.onResume();
        BN_Platform.getInstance().onResume(mActivity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BN_Platform.getInstance().onStop(mActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view created in onCreate is destroyed here, so it must not be used after this
        // point.
        gameView.destroy();
        BN_Platform.getInstance().onDestroy(mActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BN_Platform.getInstance().onNewIntent(mActivity, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BN_Platform.getInstance().onWindowFocusChanged(mActivity, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the platform first, including results for requests this
        // activity did not start.
        BN_Platform.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
        // Only the splash's request code together with result code 1234 moves start-up forward.
        // Any other result leaves the progress dialog showing.
        if (requestCode == 1234 && resultCode == 1234) {
            // From API 23, runtime permissions are requested before init. On older versions, init
            // runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getPermission();
            } else {
                init();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BN_Platform.getInstance().onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }

    //-----------------------------------------------------------------

    /**
     * 获取应用的版本名称
     *
     * @param context 上下文
     * @return 应用的版本名称
     */
    public static String getVersionCode(Context context) {
        // This default is returned when the package cannot be found.
        String ret = "0.0.0";
        try {
            ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("BINGNIAO", "getApkVersion exception, return " + ret + ". error= " + e.getMessage());
        }
        return ret;
    }

    public static boolean isLandscape(Activity context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The value 2 is Configuration.ORIENTATION_LANDSCAPE. Portrait and undefined orientations
        // return false.
        if (configuration.orientation == 2) {
            return true;
        }
        return false;
    }
}
