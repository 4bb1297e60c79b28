/*
 * Eager singleton for this SDK version, so the IDs and the finished flag in MiitUtils are shared
 * by every caller of getInstance. initSdk hands a listener to MdidSdkHelper.InitSdk and returns
 * its code for MiitUtils.init to judge.
 */
package com.jaltano.sdk.utils.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * MSA OAID SDK v1.0.10（com.bun.miitmdid.core.IIdentifierListener）
 */
public class MiitUtilsV1010 extends MiitUtils {

    private static final MiitUtilsV1010 instance = new MiitUtilsV1010();

    private MiitUtilsV1010() {
    }

    public static MiitUtilsV1010 getInstance() {
        return instance;
    }

    @Override
    int initSdk(Context context, final ICallback callback) {
        return MdidSdkHelper.InitSdk(context, true, new com.bun.miitmdid.core.IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, com.bun.miitmdid.supplier.IdSupplier supplier) {
                // A null supplier counts as unsupported even when isSupport is true, so the IDs
                // are never read from null.
                if (isSupport && supplier != null) {
                    supported(callback, supplier.getOAID(), supplier.getVAID(), supplier.getAAID());
                } else {
                    unsupported(callback);
                }
            }
        });
    }
}
