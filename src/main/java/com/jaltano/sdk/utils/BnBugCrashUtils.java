/*
 * Starts a native crash-reporting library and sends error events through it. init picks the app ID
 * from one of two manifest keys and builds a CrashInitData with the channel from getJhChannel.
 * Once the library reports success, it uploads stored error stacks for that app ID. The
 * uploadEvent variants each send one event tagged "err", "aiaperr" or a name the caller chooses,
 * with uid and channel taken from the SDK's current state. init and the three-argument uploadEvent
 * catch Throwable and only log it.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaltano.nativecrashcatching.BnCrashLib;
import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.sdk.entity.BnBaseEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;

import prj.iyinghun.platform.sdk.manager.ProxyApplication;

/**
 * 崩溃捕获与错误事件上报工具类
 */
public class BnBugCrashUtils {

    private static void showLog(String msg) {
        BnLog.d("BnBugCrashUtils", msg);
    }

    public static void init(Context context) {
        try {
            showLog("init bn bug crash start");
            String appId;
            // Which manifest key supplies the app ID depends on SdkManager.isFx().
            if (SdkManager.getInstance().isFx()) {
                appId = ManifestUtils.get(context, "BN_APPID");
            } else {
                appId = ManifestUtils.get(context, "YH_APP_ID");
            }
            String jhChannel = getJhChannel(context);
            CrashInitData data = CrashInitData.getInstance()
                    .setAppId(appId)
                    .setBis("gnapp")
                    .setCh(jhChannel)
                    .setSdkv("3.3.1.1")
                    .setDoMain(BnBaseEntity.SDK_TJ_DOMAIN_NAME);
            BnCrashLib.getInstance().init(context, data, new CCallback() {
                @Override
                public void onFinished(int code, String msg) {
                    showLog("init bn bug crash result " + code + " " + msg);
                    // Only result code 1 starts the upload of stored stacks; other codes are only
                    // logged.
                    if (code == 1) {
                        try {
                            startCrash(appId);
                        } catch (Throwable e) {
                            BnLog.catchLog(e);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            BnLog.catchLog(e);
            showLog("init bn bug crash error " + e.getMessage());
        }
    }

    private static void startCrash(String appId) throws Exception {
        showLog("bn bug crash startUpload");
        BnCrashLib.getInstance().doErrStackUpload(appId, new CCallback() {
            @Override
            public void onFinished(int code, String msg) {
                showLog("bn bug crash " + code + " " + msg);
            }
        });
    }

    public static void uploadEvent(String cls, String msg) {
        uploadEvent(cls, msg, "err");
    }

    public static void uploadPayEvent(String cls, String msg) {
        uploadEvent(cls, msg, "aiaperr");
    }

    /**
     * getErrorStack cuts the stack trace to at most 1024 characters before it is sent as the
     * message under event "err".
     */
    public static void uploadPlugin(Throwable throwable, String cls) {
        uploadEvent(cls, getErrorStack(throwable));
    }

    public static void uploadEvent(String cls, String msg, String event) {
        try {
            showLog("uploadEvent start");
            String uid = "";
            // uid stays empty when no channel login entity is stored.
            if (BnSdkData.getInstance().getChannelLoginEntity() != null) {
                uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
            }
            CrashInitData data = CrashInitData.getInstance()
                    .setBis("gnapp")
                    .setAppId(SdkManager.getInstance().getSdkInfo().appId)
                    .setEvent(event)//埋点事件名称
                    .setMsg(msg)
                    .setUid(uid)
                    .setSdkv("3.3.1.1")
                    .setCls(cls)
                    .setCh(SdkManager.getInstance().getSdkInfo().xmlChannel)
                    .setDoMain(BnBaseEntity.SDK_TJ_DOMAIN_NAME);
            // Uses ProxyApplication.context rather than a Context from the caller.
            BnCrashLib.getInstance().doErrUploadEvent(ProxyApplication.context, data, false, new CCallback() {
                @Override
                public void onFinished(int code, String msg) {
                    showLog("bn event bug crash " + code + " " + msg);
                }
            });
        } catch (Throwable e) {
            BnLog.catchLog(e);
            showLog("event bn bug crash error " + e.getMessage());
        }
    }

    /**
     * 获取异常信息
     *
     * @param e Throwable
     * @return 异常信息String
     */
    public static String getErrorStack(Throwable e) {
        // Log.getStackTraceString returns an empty string for a null throwable, which skips the
        // length cut below.
        String errStack = Log.getStackTraceString(e);
        if (!TextUtils.isEmpty(errStack)) {
            // A longer trace keeps only its first 1024 characters; a 3000-character trace is sent
            // as characters 0 to 1023.
            if (errStack.length() > 1024) {  //长度上限
                errStack = errStack.substring(0, 1024);
            }
        }
        return errStack;
    }

    /**
     * 获取聚合渠道值
     *
     * @param context Context
     * @return 聚合渠道值
     */
    public static String getJhChannel(Context context) {
        // Lookup order: the bn_channel value from getWalleData, then the bn_channel.txt file
        // through getMetaInfFile, then a manifest entry. The first non-empty value wins.
        String channel = BnFileUtils.getWalleData(context, "bn_channel");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        channel = BnFileUtils.getMetaInfFile(context, "bn_channel.txt");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // Returned as it is, even when empty, because there is no further fallback.
        return ManifestUtils.get("JUNHAI Channel");
    }
}
