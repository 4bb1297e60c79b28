package com.jaltano.sdk.utils.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.jaltano.sdk.statistics.BnLog;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * MSA OAID SDK v1.0.10（com.bun.miitmdid.core.IIdentifierListener）
 */
public class MiitUtilsV1010 implements MiitApi {

    // 初始化结果稍后通过OnSupport返回
    private static final int INIT_ERROR_RESULT_DELAY = 1008614;

    private static final MiitUtilsV1010 instance = new MiitUtilsV1010();

    private String oaid = "";
    private String vaid = "";
    private String aaid = "";
    private boolean finished;

    private MiitUtilsV1010() {
    }

    public static MiitUtilsV1010 getInstance() {
        return instance;
    }

    private void showLog(String msg) {
        BnLog.d("MiitUtilsV1010", msg);
    }

    @Override
    public void init(Context context, final ICallback callback) {
        finished = false;
        int code;
        try {
            code = MdidSdkHelper.InitSdk(context, true, new com.bun.miitmdid.core.IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, com.bun.miitmdid.supplier.IdSupplier supplier) {
                    if (isSupport && supplier != null) {
                        oaid = nonNull(supplier.getOAID());
                        vaid = nonNull(supplier.getVAID());
                        aaid = nonNull(supplier.getAAID());
                        showLog("get oaid success");
                        finish(callback, 0, "success");
                    } else {
                        finish(callback, 1, "not support");
                    }
                }
            });
        } catch (Throwable e) {
            BnLog.catchLog(e);
            finish(callback, 1, "init error: " + e.getMessage());
            return;
        }
        showLog("init code: " + code);
        if (code != 0 && code != INIT_ERROR_RESULT_DELAY) {
            finish(callback, code, "init fail");
        }
    }

    private synchronized void finish(ICallback callback, int code, String msg) {
        if (finished) {
            return;
        }
        finished = true;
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
