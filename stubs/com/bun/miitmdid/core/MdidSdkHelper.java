// Stand-in for the MSA OAID SDK (miit_mdid, not served by any registry): every InitSdk answers its listener once,
// synchronously, then returns 0. With no device identifier service (deviceOaid null, the default) it answers isSupport
// false and empty identifiers; a test may give the device an OAID, which it then answers as supported.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdkHelper";
    /** The OAID the device's identifier service gives, or null when the device has none. Only a test sets it. */
    public static volatile String deviceOaid;

    public static int InitSdk(Context context, boolean isLogOn, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        log(isLogOn);
        listener.OnSupport(deviceOaid != null, new DeviceSupplier());
        return 0;
    }

    public static int InitSdk(Context context, boolean isLogOn, com.bun.supplier.IIdentifierListener listener) {
        log(isLogOn);
        listener.OnSupport(deviceOaid != null, new DeviceSupplier());
        return 0;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        log(isLogOn);
        listener.OnSupport(deviceOaid != null, new DeviceSupplier());
        return 0;
    }

    private static void log(boolean isLogOn) {
        if (isLogOn) {
            Log.d(TAG, "InitSdk: device identifiers supported " + (deviceOaid != null));
        }
    }

    private static class DeviceSupplier implements com.bun.miitmdid.interfaces.IdSupplier, com.bun.supplier.IdSupplier,
            com.bun.miitmdid.supplier.IdSupplier {
        @Override
        public boolean isSupported() {
            return deviceOaid != null;
        }

        @Override
        public String getOAID() {
            return deviceOaid == null ? "" : deviceOaid;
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
