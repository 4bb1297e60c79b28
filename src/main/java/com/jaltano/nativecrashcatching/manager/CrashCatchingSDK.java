/*
 * Provides the crash-reporting entry points behind one shared instance. init validates appId, bis
 * and doMain, fills in a missing package name, OS level, game version and device name, starts the
 * Java and native catchers, and then stores the configuration in a static field. The later calls
 * read that stored configuration. Single events are encoded with ProtobufUtils into a query string
 * appended to doMain plus "/bna1/err?" and sent through SDKApi. doErrStackUpload sends the saved
 * crash records one at a time and cuts each record's text out of its crash file once the server
 * accepts it. Results are reported through CCallback with status 1 for success and 0 for failure.
 */
package com.jaltano.nativecrashcatching.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jaltano.nativecrashcatching.bncrash.JavaCrashCatching;
import com.jaltano.nativecrashcatching.bncrash.NativeCrashCatching;
import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.capi.IBnCrashLibStatus;
import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.jaltano.nativecrashcatching.protobuf.ProtobufUtils;
import com.jaltano.nativecrashcatching.utils.ApkInfoUtils;
import com.jaltano.nativecrashcatching.utils.DevicesUtils;
import com.jaltano.nativecrashcatching.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

public class CrashCatchingSDK implements IBnCrashLibStatus {
    /**
     * Set on the first init call with a non-null context, before the field checks run. Any second
     * init is then refused, even when the first call stopped on a missing appId, bis or doMain.
     */
    private Context initContext;
    private final static String TAG = "[CrashCatchingSDK]:";

    /**
     * Static and assigned only at the end of a successful init. The upload methods read doMain,
     * bis, appId and ch from it.
     */
    private static CrashInitData initData;//只会初始化一次,初始化后的数据对象(上传时候用)

    /**
     * True only after init completed without throwing. It gates the first doErrUploadEvent
     * overload.
     */
    private boolean isInit = false;

    /**
     * Created eagerly, so every getInstance call returns this same object and its state.
     */
    private static final CrashCatchingSDK instance = new CrashCatchingSDK();

    public static CrashCatchingSDK getInstance() {
        return instance;
    }


    /**
     * 1·初始化SDK数据
     * 无返回值
     */
    @Override
    public void init(Context activity, CrashInitData initData, CCallback mCallback) {

        // mCallback is called without a null check on every path, so callers must always pass one.
        if (activity == null) {
            LogUtil.d(TAG + "activity is Empty");
            mCallback.onFinished(0, "初始化失败");
            return;
        }
        //不允许重复初始化
        if (initContext == null) {
            initContext = activity;
        } else {
            LogUtil.d(TAG + "请勿重复初始化");
            mCallback.onFinished(0, "请勿重复初始化");
            return;
        }

        // initData must be non-null, because its getters are called directly. When this check
        // fails, initContext has already been set.
        if (TextUtils.isEmpty(initData.getAppId())) {
            LogUtil.d(TAG + "appId is Empty");
            mCallback.onFinished(0, "初始化失败:appId is Empty");
            return;
        }
        String appId = initData.getAppId();

        if (TextUtils.isEmpty(initData.getBis())) {
            LogUtil.d(TAG + "bis is Empty");
            mCallback.onFinished(0, "初始化失败:bis is Empty");
            return;
        }

        if (TextUtils.isEmpty(initData.getDoMain())) {
            LogUtil.d(TAG + "doMain is Empty");
            mCallback.onFinished(0, "初始化失败:doMain is Empty");
            return;
        }
        LogUtil.d(TAG + "abi is :" + Build.CPU_ABI);
        try {

            // Only empty fields are filled, so values the caller set win. The package name has to
            // be settled here because the native catcher is started with it below.
            if (TextUtils.isEmpty(initData.getPname())) {
                initData.setPname(ApkInfoUtils.getApkPackageName(activity));
            }

            if (TextUtils.isEmpty(initData.getOsv())) {
                initData.setOsv(ApkInfoUtils.getAndroidSDKInt() + "");
            }

            if (TextUtils.isEmpty(initData.getGv())) {
                initData.setGv(ApkInfoUtils.getVersionCodeToSDK(activity));
            }

            if (TextUtils.isEmpty(initData.getDn())) {
                initData.setDn(DevicesUtils.getInstance(activity).getDeviceName());
            }

            // Both catchers are keyed by appId, the same key doErrStackUpload later uses to read
            // their stored crash lists.
            JavaCrashCatching.getInstance().init(activity, appId);
            NativeCrashCatching.getInstance().init(initData.getPname(), appId);

            // Stored only after both catchers started. If anything above throws, initData stays
            // null and isInit stays false.
            CrashCatchingSDK.initData = initData;
            isInit = true;
            mCallback.onFinished(1, "初始化成功");
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.d(TAG + "Init;\n" + Log.getStackTraceString(t));
            mCallback.onFinished(0, "初始化失败:未知原因");
        }
    }

    /**
     * 2·自定义的错误事件SDK上报
     */

    @Override
    public void doErrUploadEvent(String event, String msg, String uid, String cls, String ch, CCallback uploadCallback) {

        if (!isInit) {
            LogUtil.d(TAG + "is not init");
            uploadCallback.onFinished(0, "未进行初始化");
            return;
        }

        try {
            // uid and msg may be empty, but event, cls and ch are required.
            if (TextUtils.isEmpty(event)
                    || TextUtils.isEmpty(cls)
                    || TextUtils.isEmpty(ch)) {
                LogUtil.d(TAG + "value is empty");
                uploadCallback.onFinished(0, "发送失败：value is empty");
                return;
            }
            Date mDate = new Date();
            // Integer division drops the milliseconds, so 12345 ms becomes "12".
            String mts = "" + System.currentTimeMillis() / 1000;

            // The fresh record carries only these per-event fields. appId, bis, pname and the rest
            // stay empty and are not copied from initData.
            CrashInitData mCrashData = CrashInitData.getInstance()
                    .setEvent(event)
                    .setCh(ch)
                    .setCls(cls)
                    .setUid(uid)
                    .setTs(mts)
                    .setMsg("");

            if (!TextUtils.isEmpty(msg)) {
                // Messages longer than 2800 characters are cut to their first 2800. A
                // 3000-character msg sends characters 0 to 2799, while one of exactly 2800 is sent
                // whole.
                if (msg.length() > 2800) {
                    mCrashData.setMsg(msg.substring(0, 2800));
                } else {
                    mCrashData.setMsg(msg);
                }
            }

            String base64Str = ProtobufUtils.getInstance().getBase64Url(mCrashData);
            if (TextUtils.isEmpty(base64Str)) {
                LogUtil.d(TAG + "doErrUploadEvent,bs64 is Empty");
                uploadCallback.onFinished(0, "发送失败：doErrUploadEvent,bs64 is Empty");
                return;
            }

            // initData is read without a null check. isInit being true means init stored it.
            if (TextUtils.isEmpty(initData.getDoMain())) {
                LogUtil.d(TAG + "doErrUploadEvent,DoMain is Empty");
                uploadCallback.onFinished(0, "发送失败：doErrUploadEvent,DoMain is Empty");
                return;
            }
            // The encoded record forms the whole query string, with no parameter name, and doMain
            // is used exactly as configured.
            String mPushUrl = initData.getDoMain() + "/bna1/err?" + base64Str;

            // The reply body is ignored. Only which callback method runs decides the reported
            // status.
            SDKApi.getInstance().upLoadErrMsg(mPushUrl, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String body) {
                    uploadCallback.onFinished(1, "发送成功");
                }

                @Override
                public void onFailure(int code, Call call, String message) {
                    uploadCallback.onFinished(0, message);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.d(TAG + "doErrUpload,数据解析异常");
            uploadCallback.onFinished(0, "数据解析异常");
        }
    }

    /**
     * @param context 上下文(用来获取游戏内版本,设备名称)
     * @param mCrashInitData 基础数据对象（单次上报使用）
     * @param isUseInitData 是否使用初始化数据
     * @param uploadCallback 回调结果
     */
    @Override
    public void doErrUploadEvent(Context context, CrashInitData mCrashInitData, boolean isUseInitData, CCallback uploadCallback) {

        // A null record is reported only when a callback was given. Past this point,
        // uploadCallback is called without a null check.
        if (mCrashInitData == null) {
            LogUtil.d(TAG + "crashInitData 对象为null");
            if (uploadCallback != null) {
                uploadCallback.onFinished(0, "crashInitData 对象为null");
            }
            return;
        }
        LogUtil.d(TAG +"doErrUploadEvent Cls:"+ mCrashInitData.getCls());

        try {
            // msg is captured before the setters run, and it must be non-null because length() is
            // called on it below.
            String msg = mCrashInitData.getMsg();
            // Timestamp, version, device name, OS level and package name are always overwritten
            // here, unlike init, which fills only empty fields.
            String mts = "" +System.currentTimeMillis() / 1000;
            mCrashInitData
                    .setTs(mts)
                    .setGv(ApkInfoUtils.getVersionCodeToSDK(context))
                    .setDn(DevicesUtils.getInstance(context).getDeviceName())
                    .setOsv(ApkInfoUtils.getAndroidSDKInt() + "")
                    .setPname(ApkInfoUtils.getApkPackageName(context));

            // Same 2800-character cap as the other overload. A msg of exactly 2800 characters is
            // set again unchanged.
            if (msg.length() >= 2800) {
                mCrashInitData.setMsg(msg.substring(0, 2800));
            }

            // When true, bis, appId, ch and doMain come from the stored init data and replace the
            // caller's values. Without a prior successful init, initData is null, and the
            // resulting exception goes to the catch below.
            if (isUseInitData) {
                mCrashInitData.setBis(initData.getBis())
                        .setAppId(initData.getAppId())
                        .setCh(initData.getCh())
                        .setDoMain(initData.getDoMain());
            }

            String base64Str = ProtobufUtils.getInstance().getBase64Url(mCrashInitData);
            if (TextUtils.isEmpty(base64Str)) {
                LogUtil.d(TAG + "doErrUploadEvent,bs64 is Empty");
                uploadCallback.onFinished(0, "发送失败：doErrUploadEvent,bs64 is Empty");
                return;
            }
            // Without isUseInitData, the caller's own doMain is used, and it is not checked for
            // emptiness here.
            String mPushUrl = mCrashInitData.getDoMain() + "/bna1/err?" + base64Str;

            SDKApi.getInstance().upLoadErrMsg(mPushUrl, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String body) {
                    uploadCallback.onFinished(1, "发送成功");
                }

                @Override
                public void onFailure(int code, Call call, String message) {
                    uploadCallback.onFinished(0, message);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            if (uploadCallback != null) {
                // Passes the exception's own message, which may be null, as the failure text.
                uploadCallback.onFinished(0, t.getMessage());
            }
        }
    }


    /**
     * 3·异常错误栈SDK上报
     * 注意:必须Java和Native都处理是否成功
     * 有则上报,删除
     * 无则不管
     */
    @Override
    public void doErrStackUpload(String appId, CCallback uploadCallback) {
        // Passes if either isInit is true or initData was stored. Init sets both together, so this
        // amounts to requiring a successful init.
        if (!isInit && initData == null) {
            LogUtil.d(TAG + "is not init");
            uploadCallback.onFinished(0, "未进行初始化");
            return;
        }

        // This appId may differ from the one given to init. The stored crash lists and files are
        // looked up by this value.
        if (TextUtils.isEmpty(appId)) {
            LogUtil.d(TAG + "appId is Empty");
            uploadCallback.onFinished(0, "appId 不能为空");
            return;
        }

        try {
            // Each list holds the stored crash texts for appId. Both being empty counts as nothing
            // pending and is reported as status 0, not success.
            ArrayList<String> javaCrashList = JavaCrashCatching.getInstance().getJavaCrashArray(appId);
            ArrayList<String> nativeCrashList = NativeCrashCatching.getInstance().getNativeCrashArray(appId);
            if (javaCrashList.isEmpty() && nativeCrashList.isEmpty()) {
                LogUtil.d(TAG + "没有需要上传的文件");
                uploadCallback.onFinished(0, "没有需要上传的文件");
                return;
            }

            //生成待上传的错误列表并逐条上传
            ArrayList<JaltanoProtoFile.SDK3PushlogErr> mErrArray = ProtobufUtils
                    .getInstance()
                    .getBase64UrlList(initData, javaCrashList, nativeCrashList);
            // Starts the chain with isSuccess false so that the first record is sent. From then
            // on, each HTTP result triggers the next call.
            starToUpLoadStack(mErrArray, false, uploadCallback);

        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.d(TAG + "doErrStackUpload,数据解析异常");
            uploadCallback.onFinished(0, "数据解析异常");
        }
    }

    /**
     * Sends the head of mErrArray, and on each result removes it and calls itself again, passing
     * true once the list is empty. Records go strictly one after another. For example, with
     * records A and B: A is sent and removed, the next call gets [B] and false, then B is sent and
     * removed, and the final call gets [] and true and reports 1. A failed send also removes its
     * record and still ends in the success callback. An empty list passed with false matches
     * neither branch and returns without calling back.
     */
    private void starToUpLoadStack(ArrayList<JaltanoProtoFile.SDK3PushlogErr> mErrArray, boolean isSuccess, CCallback uploadCallback) {
        if (mErrArray.isEmpty() && isSuccess) {//正常结束
            LogUtil.d(TAG + "发送成功");
            uploadCallback.onFinished(1, "发送成功");
            return;
        }

        if (!mErrArray.isEmpty() && !isSuccess) {//还有待上传的数据
            JaltanoProtoFile.SDK3PushlogErr mStackErr = mErrArray.get(0);
            String mAppId = mStackErr.getAppid();
            // The whole protobuf record is Base64-encoded with NO_WRAP, so no line breaks end up
            // in the URL.
            String mBs64 = new String(Base64.encode(mStackErr.toByteArray(), Base64.NO_WRAP));
            if (TextUtils.isEmpty(mBs64)) {
                LogUtil.d(TAG + "starToUpLoadStack,bs64 is Empty");
                uploadCallback.onFinished(0, "没有需要上传的文件");
                return;
            }

            // Every record is sent to the doMain stored at init, whatever appId it carries.
            String mPushUrl = initData.getDoMain() + "/bna1/err?" + mBs64;
            SDKApi.getInstance().upLoadErrMsg(mPushUrl, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String body) {
                    // The record's cls decides which crash file its text is removed from.
                    String type = mStackErr.getCls();
                    if (type.equals("JAVA_CRASH")) {
                        String mContent = JavaCrashCatching.getInstance().getJavaCrashFileContent(mAppId);
                        if (!TextUtils.isEmpty(mContent)) {//从文件内容中去掉已上传的部分
                            // String.replace removes every occurrence, so identical crash texts
                            // repeated in the file are all cleared by one successful upload.
                            if (mContent.contains(mStackErr.getMsg())) {
                                LogUtil.d(TAG + "start to do replace javaCrashContent");
                                mContent = mContent.replace(mStackErr.getMsg(), "");
                                JavaCrashCatching.getInstance().writerJavaCrashContent(mAppId, mContent, false);
                            } else {
                                LogUtil.d(TAG + "JAVA_CRASH fail Content is " + mContent);
                            }
                        }
                        // The next record is started before the leftover-file check below runs for
                        // this one.
                        mErrArray.remove(0);
                        if (mErrArray.size() > 0) {
                            starToUpLoadStack(mErrArray, false, uploadCallback);
                        } else {
                            starToUpLoadStack(mErrArray, true, uploadCallback);
                        }
                    } else if (type.equals("NATIVE_CRASH")) {

                        String mContent = NativeCrashCatching.getInstance().getNativeCrashFileContent(mAppId);

                        if (!TextUtils.isEmpty(mContent)) {//从文件内容中去掉已上传的部分
                            if (mContent.contains(mStackErr.getMsg())) {
                                LogUtil.d(TAG + "start to do replace nativeCrashContent");
                                mContent = mContent.replace(mStackErr.getMsg(), "");
                                NativeCrashCatching.getInstance().writerNativeCrashContent(mAppId, mContent, false);
                            } else {
                                LogUtil.d(TAG + "NATIVE_CRASH fail Content is " + mContent);
                            }
                        }
                        mErrArray.remove(0);
                        if (mErrArray.size() > 0) {
                            starToUpLoadStack(mErrArray, false, uploadCallback);
                        } else {
                            starToUpLoadStack(mErrArray, true, uploadCallback);
                        }
                    }
                    // A crash file is deleted only once no crash text is left in it.
                    String javaLeft = JavaCrashCatching.getInstance().getJavaCrashFileContent(mAppId);
                    // Whitespace-only content counts as empty, so a file left holding only
                    // newlines after its entries were cut out is deleted.
                    if (TextUtils.isEmpty(javaLeft) || javaLeft.trim().isEmpty()) {
                        JavaCrashCatching.getInstance().delJavaCrashFile(mAppId);
                    }
                    String nativeLeft = NativeCrashCatching.getInstance().getNativeCrashFileContent(mAppId);
                    if (TextUtils.isEmpty(nativeLeft) || nativeLeft.trim().isEmpty()) {
                        NativeCrashCatching.getInstance().delNativeCrashFile(mAppId);
                    }
                }

                @Override
                public void onFailure(int code, Call call, String message) {
                    // A failed send still advances the chain. The record is dropped from this run,
                    // but its text stays in the crash file for a later doErrStackUpload.
                    mErrArray.remove(0);
                    if (mErrArray.size() > 0) {
                        starToUpLoadStack(mErrArray, false, uploadCallback);
                    } else {
                        starToUpLoadStack(mErrArray, true, uploadCallback);
                    }
                }
            });
        }
    }
}
