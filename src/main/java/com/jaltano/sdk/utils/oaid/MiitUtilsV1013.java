/*
 * Eager singleton for this SDK version, whose IDs and finished flag in MiitUtils are shared by
 * every getInstance caller. initSdk registers the listener with MdidSdkHelper.InitSdk and returns
 * the code that MiitUtils.init judges.
 */
package com.jaltano.sdk.utils.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * MSA OAID SDK v1.0.13（com.bun.supplier.IIdentifierListener）
 */
public class MiitUtilsV1013 extends MiitUtils {

    private static final MiitUtilsV1013 instance = new MiitUtilsV1013();

    private MiitUtilsV1013() {
    }

    public static MiitUtilsV1013 getInstance() {
        return instance;
    }

    @Override
    int initSdk(Context context, final ICallback callback) {
        return MdidSdkHelper.InitSdk(context, true, new com.bun.supplier.IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, com.bun.supplier.IdSupplier supplier) {
                // A null supplier is treated as unsupported even if isSupport is true, so no ID is
                // read from null.
                if (isSupport && supplier != null) {
                    supported(callback, supplier.getOAID(), supplier.getVAID(), supplier.getAAID());
                } else {
                    unsupported(callback);
                }
            }
        });
    }
}
