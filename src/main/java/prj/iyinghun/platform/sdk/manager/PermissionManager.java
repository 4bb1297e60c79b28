/*
 * Runs the runtime-permission flow on one shared instance. onRequestRunPermission waits 700 ms on
 * the main thread, shows a tips fragment on the first run, and calls onRunPermission once the user
 * continues, or calls it directly on later runs. onRunPermission merges the game's list with a
 * list read from an assets JSON file and asks the system, under code 3809, for those not yet
 * granted. It reports success at once when none are missing or when the device or target SDK is
 * below 23. Denied results open a dialog whose retry button asks again and whose settings button
 * makes the next onResume restart the flow.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.jaltano.sdk.adapter.BnFunctionVsAdapter;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.AssetsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.PermissionTipsDialogFragment;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * 权限管理类
 */
public class PermissionManager {

    // 权限请求标记码
    private int myRequestCode = 3809;
    // 游戏配置权限弹出标记
    private boolean isShowConfig = false;


    // 游戏权限请求列表
    private List<String> requesPermissionLists = new ArrayList<>();
    //需要获取的权限列表
    private List<String> permissionLists = new ArrayList<>();

    // 单例
    public static final PermissionManager instance = new PermissionManager();

    /**
     * Eager singleton, also exposed as the public instance field; all state below lives on this
     * one object.
     */
    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * Last callback given; onResume, the result handler and the rerun paths report to it.
     */
    ICallback mCallback;

    /**
     * Set true when the tips fragment is first shown and never reset in this class, so later runs
     * skip the tips step.
     */
    boolean isShowTips;

    PermissionTipsDialogFragment mPermissionTipsDialogFragment;

    private AlertDialog mDialog;

    /**
     * True from a system request until a result with code 3809 arrives; it is used to restart the
     * flow when a result with another code comes in.
     */
    private boolean isRunRequestPermission = false;

    //日志显示
    final void showLog(String message) {
        Log.v("BN_DEBUG", "[PermissionManager] " + message);
    }

    /**
     * A null activity returns at once without calling the callback. The delayed task runs on the
     * main looper, so the dialog and fragment work happens on the UI thread whatever thread calls
     * this.
     */
    public void onRequestRunPermission(final Activity activity, final List<String> requesPermissionListsTemp, final ICallback callback) {
        if (activity == null) {
            return;// 增加容错
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    // Dismisses a failure dialog left from requestFail before the new request
                    // starts.
                    close();

                    mCallback = callback;

                    if (isShowTips) {
                        showLog("will go to request permission");
                        // While the tips fragment is still on screen, its onNext will start the
                        // request, so running it now too would ask twice.
                        if (null != mPermissionTipsDialogFragment && mPermissionTipsDialogFragment.getDialog() != null && mPermissionTipsDialogFragment.getDialog().isShowing()) {
                            showLog("PermissionManager TipsDialog isShowing, no onRunPermission");
                            return;
                        }

                        onRunPermission(activity, requesPermissionListsTemp, callback);

                    } else {
                        showLog("will show tips dialog");
                        isShowTips = true;
                        mPermissionTipsDialogFragment = PermissionTipsDialogFragment.newInstance();
                        mPermissionTipsDialogFragment.setData(requesPermissionListsTemp);
                        mPermissionTipsDialogFragment.setOnNextListener(new PermissionTipsDialogFragment.OnNextListener() {
                            @Override
                            public void onNext() {
                                onRunPermission(activity, requesPermissionListsTemp, callback);
                            }
                        });
                        mPermissionTipsDialogFragment.show(activity.getFragmentManager(), "permission");
                    }

                } catch (Throwable t) {
                    // Any error is only printed; the callback is not called in that case.
                    t.printStackTrace();
                }
            }
        }, 700);
    }


    /**
     * Every success path below reports code 66 with a JSON built by jsonMsg; a request sent to the
     * system finishes in onRequestPermissionsResult instead.
     */
    public void onRunPermission(final Activity activity, List<String> requesPermissionListsTemp, final ICallback callback) {
        showLog("PermissionManager onRequestRunPermission start , targetSdkVersion = " + activity.getApplicationInfo().targetSdkVersion);

        // 判断系统版本必须 Android 23 及以上，否则 申请成功
        if (Build.VERSION.SDK_INT < 23) {
            showLog("PermissionManager Device API < 23 , onRequestRunPermission Success");

            if (null != callback) {
                callback.onFinished(66, jsonMsg("权限申请成功"));
            }
            return;
        }

        // 判断应用程序编译SDK(Android6.0及其以上版本)版本必须 Android 23 及以上，否则 申请成功
        // targetSdkVersion 作用：
        // Android 系统会根据 targetSdkVersion 的版本对你的应用程序进行运行时判断某些系统特性（例如权限）。
        // 如果大于等于 Android 6.0（API 23），系统使用新的权限模式；如果低于 Android 6.0，系统则使用旧的权限模式来对你的应用程序进行权限管理。
        if (activity.getApplicationInfo().targetSdkVersion < 23) {
            showLog("PermissionManager SDK API < 23 , onRequestRunPermission Success");

            if (null != callback) {
                callback.onFinished(66, jsonMsg("权限申请成功"));
            }
            return;
        }

        // 游戏权限申请列表为空时，新建列表
        if (null == requesPermissionListsTemp || requesPermissionListsTemp.size() <= 0) {
            showLog("PermissionManager onRequestRunPermission , game permissions is null or size is 0");
            // A null or empty list is replaced by a new one; a non-empty list is the caller's own
            // and gets the asset entries added to it.
            requesPermissionListsTemp = new ArrayList<>();
        }

        // 寻找配置于 assets 文件夹中的文件
        try {
            // A missing file or bad JSON is caught below and only printed, keeping whatever
            // entries were added before the failure.
            String permissionText = AssetsUtils.getFile(activity, "yhsdk/config/permission_config.json");
            showLog("PermissionManager , SDK Permission : " + permissionText);

            JSONArray jsonArray = new JSONArray(permissionText);

            for (int i = 0; i < jsonArray.length(); i++) {
                // Android 10 获取设备信息权限相关配置
                if (Build.VERSION.SDK_INT >= 29) {
                    // Only a READ_PHONE_STATE coming from the asset file is skipped on API 29 and
                    // up; the same entry in the game's own list is still requested.
                    if ("android.permission.READ_PHONE_STATE".equals(jsonArray.get(i).toString())) {
                        showLog("PermissionManager Device Api >= 29, Do not apply READ_PHONE_STATE");
                        continue;
                    }
                }

                // Skips duplicates; for example, a game list [CAMERA] and an asset list [CAMERA,
                // RECORD_AUDIO] give [CAMERA, RECORD_AUDIO].
                if (!requesPermissionListsTemp.contains(jsonArray.get(i).toString())) {
                    requesPermissionListsTemp.add(jsonArray.get(i).toString());
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // 记录 游戏权限 requesPermissionListsTemp
        this.mCallback = callback;
        this.requesPermissionLists = requesPermissionListsTemp;

        showLog("PermissionManager onRequestRunPermission , requesPermissionLists : " + requesPermissionLists.toString());


        // 判断权限是否已授予，未授予则添加
        for (String permission : requesPermissionListsTemp) {
            if (BnFunctionVsAdapter.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // permissionLists is a field that nothing here clears, so permissions found
                // ungranted in an earlier run stay in it and are asked for again.
                if (!permissionLists.contains(permission)) {
                    permissionLists.add(permission);
                }
            }
        }

        // 获取没有请求成功的权限
        if (permissionLists.size() > 0) {
            isRunRequestPermission = true;
            // The flag marks an outstanding request; code 3809 is what onRequestPermissionsResult
            // matches to recognise its own result.
            BnFunctionVsAdapter.requestPermissions(activity, permissionLists.toArray(new String[permissionLists.size()]), myRequestCode);

        } else {// 已经申请成功，返回成功
            BnLog.d("PermissionManager","PermissionManager onRequestRunPermission Success");

            if (null != callback) {
                callback.onFinished(66, jsonMsg("权限申请成功"));
            }
        }
    }

    /**
     * Does nothing unless the settings button was pressed; then the full flow reruns with the
     * saved list and callback, skipping the tips fragment because isShowTips is already true.
     */
    public void onResume(Activity activity) throws Exception {
        showLog("PermissionManager onResume");

        if (isShowConfig) {// 游戏权限未申请成功的，再次重写判断权限
            isShowConfig = false;

            showLog("PermissionManager onResume , isShowConfig = true");

            onRequestRunPermission(activity, requesPermissionLists, mCallback);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        showLog("PermissionManager onRequestPermissionsResult start, requestCode : " + requestCode);

        // 判断标记是否一致
        if (requestCode == myRequestCode) {
            // Empty results, which Android delivers when a request is interrupted, return without
            // a callback and leave isRunRequestPermission true.
            if (grantResults.length <= 0) {
                return;
            }


            // 判断对应权限是否成功
            List<String> failPermissionLists = new ArrayList<>();

            // permissions and grantResults are parallel arrays, so index i names the permission
            // whose result is grantResults[i].
            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    failPermissionLists.add(permissions[i]);
                }
            }

            // Cleared before either outcome, so a later result with another code does not restart
            // the flow.
            isRunRequestPermission = false;

            // 没有未授予的权限，则申请成功
            if (failPermissionLists.isEmpty()) {

                showLog("PermissionManager onRequestPermissionsResult Success");

                if (null != mCallback) {
                    mCallback.onFinished(66, jsonMsg("权限申请成功"));
                }
                return;
            }

            // The callback is not called on failure; the user retries or goes to settings from the
            // dialog.
            requestFail(activity, failPermissionLists);


        } else {

            showLog("PermissionManager onRequestPermissionsResult Fail, requestCode is not sdk requestCode");

            // For example, a result with code 100 that arrives while the 3809 request is still
            // open reruns the whole flow with the saved list and callback.
            if (isRunRequestPermission) {

                showLog("PermissionManager no sdk requestCode, repeat onRequestRunPermission");

                onRequestRunPermission(activity, requesPermissionLists, mCallback);
            }
        }
    }


    /**
     * Shows a non-cancelable dialog, so the user must choose retry or settings; it is kept in
     * mDialog so close can dismiss it.
     */
    public void requestFail(final Activity activity, final List<String> permissions) {
        showLog("PermissionManager requestFail , permissions : " + permissions.toString());

        final PermissionManager manager = this;

        mDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setCancelable(false)
                .setTitle("获取权限失败")
                .setMessage("由于游戏需要使用到某些权限, 需同意打开全部权限才能进行游戏, 可前往设置界面 打开相关权限 或 尝试重新获取")
                .setPositiveButton("重新获取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        manager.isRunRequestPermission = true;
                        // Retry asks again only for the denied permissions, with the same code, so
                        // the result returns through onRequestPermissionsResult.
                        BnFunctionVsAdapter.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), manager.myRequestCode);
                    }
                })
                .setNegativeButton("前往设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);

                        // Makes the next onResume, when the user comes back from settings, rerun
                        // the request flow.
                        manager.isShowConfig = true;
                    }
                })
                .create();
        mDialog.show();
    }

    // 构造消息JSON
    public static JSONObject jsonMsg(String msg) {
        // If put fails, the error is printed and an object without the msg key is returned.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("msg", msg);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return jsonObject;
    }

    public void close() {
        if (mDialog != null && mDialog.isShowing()) {
            showLog("PermissionManager Dialog isShowing, close");
            mDialog.dismiss();
        }
    }
}
