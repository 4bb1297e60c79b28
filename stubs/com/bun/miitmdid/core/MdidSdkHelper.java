// Stand-in for the MSA OAID SDK (miit_mdid, not served by any registry): no device identifier service is reachable, so
// every InitSdk answers its listener once, synchronously, with isSupport false and empty identifiers, then returns 0.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdkHelper";

    public static int InitSdk(Context context, boolean isLogOn, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        log(isLogOn);
        listener.OnSupport(false, new EmptySupplier());
        return 0;
    }

    public static int InitSdk(Context context, boolean isLogOn, com.bun.supplier.IIdentifierListener listener) {
        log(isLogOn);
        listener.OnSupport(false, new EmptySupplier());
        return 0;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        log(isLogOn);
        listener.OnSupport(false, new EmptySupplier());
        return 0;
    }

    private static void log(boolean isLogOn) {
        if (isLogOn) {
            Log.d(TAG, "InitSdk: device identifiers not supported");
        }
    }

    private static class EmptySupplier implements com.bun.miitmdid.interfaces.IdSupplier, com.bun.supplier.IdSupplier,
            com.bun.miitmdid.supplier.IdSupplier {
        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public String getOAID() {
            return "";
        }

        @Override
        public String getVAID() {
            return "";
        }

        @Override
        public String getAAID() {
            return "";
        }
    }
}
