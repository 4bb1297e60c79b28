/*
 * init calls the version's initSdk and judges its return code. The SDK's listener later calls
 * supported or unsupported. All three paths end in finish, which reports to the callback at most
 * once per init. The IDs are stored here and read back through the getters.
 */
package com.jaltano.sdk.utils.oaid;

import android.content.Context;

import com.jaltano.sdk.statistics.BnLog;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * MSA OAID SDK各版本共用的部分：初始化结果与取得的ID；各版本只写自己的InitSdk调用
 */
abstract class MiitUtils implements MiitApi {

    // 初始化结果稍后通过OnSupport返回
    private static final int INIT_ERROR_RESULT_DELAY = 1008614;

    /**
     * Empty strings until supported stores the listener's values, so the getters never return
     * null.
     */
    private String oaid = "";
    private String vaid = "";
    private String aaid = "";
    /**
     * Set by the first finish after init, so later results for the same round are dropped.
     */
    private boolean finished;

    /** Calls the version's MdidSdkHelper.InitSdk, whose listener answers supported(...) or unsupported(...). */
    abstract int initSdk(Context context, ICallback callback);

    void showLog(String msg) {
        BnLog.d(getClass().getSimpleName(), msg);
    }

    @Override
    public void init(Context context, final ICallback callback) {
        // Cleared so that a repeated init can report again.
        finished = false;
        int code;
        try {
            code = initSdk(context, callback);
        } catch (Throwable e) {
            BnLog.catchLog(e);
            finish(callback, 1, "init error: " + e.getMessage());
            return;
        }
        showLog("init code: " + code);
        // Code 0 or the delay code means the listener will answer. Any other code is passed to the
        // callback as the result, with "init fail".
        if (code != 0 && code != INIT_ERROR_RESULT_DELAY) {
            finish(callback, code, "init fail");
        }
    }

    void supported(ICallback callback, String oaid, String vaid, String aaid) {
        // A null from the SDK is stored as "".
        this.oaid = nonNull(oaid);
        this.vaid = nonNull(vaid);
        this.aaid = nonNull(aaid);
        showLog("get oaid success");
        finish(callback, 0, "success");
    }

    void unsupported(ICallback callback) {
        finish(callback, 1, "not support");
    }

    /**
     * Being synchronized together with the flag means a listener on another thread and init cannot
     * both report.
     */
    private synchronized void finish(ICallback callback, int code, String msg) {
        if (finished) {
            return;
        }
        finished = true;
        // A null callback still marks the round finished.
        if (callback != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("msg", msg);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
            callback.onFinished(code, data);
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    @Override
    public String getOaid() {
        return oaid;
    }

    @Override
    public String getVaid() {
        return vaid;
    }

    @Override
    public String getAaid() {
        return aaid;
    }
}
