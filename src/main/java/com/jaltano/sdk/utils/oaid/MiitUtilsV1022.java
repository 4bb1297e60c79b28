/*
 * Eager singleton for this SDK version; the IDs and finished flag held in MiitUtils are shared by
 * all getInstance callers. initSdk gives MdidSdkHelper.InitSdk the listener and returns its code
 * for MiitUtils.init to judge.
 */
package com.jaltano.sdk.utils.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * MSA OAID SDK v1.0.22（com.bun.miitmdid.interfaces.IIdentifierListener）
 */
public class MiitUtilsV1022 extends MiitUtils {

    private static final MiitUtilsV1022 instance = new MiitUtilsV1022();

    private MiitUtilsV1022() {
    }

    public static MiitUtilsV1022 getInstance() {
        return instance;
    }

    @Override
    int initSdk(Context context, final ICallback callback) {
        return MdidSdkHelper.InitSdk(context, true, new com.bun.miitmdid.interfaces.IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, com.bun.miitmdid.interfaces.IdSupplier supplier) {
                // A null supplier is handled as unsupported even when isSupport is true, so the
                // IDs are never read from null.
                if (isSupport && supplier != null) {
                    supported(callback, supplier.getOAID(), supplier.getVAID(), supplier.getAAID());
                } else {
                    unsupported(callback);
                }
            }
        });
    }
}
