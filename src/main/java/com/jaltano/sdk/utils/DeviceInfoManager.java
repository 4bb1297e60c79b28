/*
 * Collects device and network facts for the SDK through one eagerly created singleton. Instance
 * methods use the application context from SdkManager, so SdkManager must be set up first; the
 * static getNetworkType and getScreen take a Context instead. Most getters catch any Throwable and
 * fall back to "" or false, so callers must read "" as unknown. The device UUID is fetched once
 * from DeviceInfoModel and then cached.
 */
package com.jaltano.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jaltano.nativecrashcatching.utils.DevicesUtils;
import com.jaltano.sdk.statistics.BnLog;

/**
 * 设备信息
 */
public class DeviceInfoManager {

    private static final DeviceInfoManager instance = new DeviceInfoManager();

    private String deviceUUID;

    private DeviceInfoManager() {
    }

    public static DeviceInfoManager getInstance() {
        return instance;
    }

    private Context getContext() {
        return SdkManager.getInstance().getAppContext();
    }

    public String getOS() {
        return "android";
    }

    public String getAndroidID() {
        try {
            String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ID is turned into "", so callers never get null.
            return androidId == null ? "" : androidId;
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return "";
    }

    public String getDeviceName() {
        return DevicesUtils.getInstance(getContext()).getDeviceName();
    }

    /**
     * 设备唯一标识，保存在SD卡，卸载重装后不变（见DeviceInfoModel）
     */
    public synchronized String getDeviceUUID() {
        // Synchronized, so concurrent first calls run the lookup only once. An empty result is not
        // cached, and the lookup is tried again on the next call.
        if (StringUtils.isEmpty(deviceUUID)) {
            Context context = getContext();
            if (context == null) {
                // Before the app context exists, "" is returned and nothing is cached.
                return "";
            }
            deviceUUID = DeviceInfoModel.getInstance().getDeviceID(context);
        }
        return deviceUUID;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Needs READ_PHONE_STATE; without it, or where the platform restricts the call, it
            // throws and the catch returns "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            BnLog.d("DeviceInfoManager", "get imei fail: " + e.getMessage());
        }
        return "";
    }

    public boolean isEmulator(Activity activity) {
        return EmulatorManager.getInstance().isSimulator(activity);
    }

    public boolean isHaveNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Needs both an active network and a connected state; a network that is still
            // connecting counts as none.
            return info != null && info.isConnected();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return false;
    }

    /**
     * @return WIFI、2G、3G、4G、5G，无网络时返回""
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                // Types that are neither mobile nor WiFi, such as ethernet, return the system's
                // type name unchanged.
                return info.getTypeName();
            }
            // Mobile subtypes are grouped by generation; for example, HSPAP gives 3G and LTE gives
            // 4G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    // Any subtype not listed, unknown included, returns the subtype name reported
                    // by the system.
                    return info.getSubtypeName();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return "";
    }

    /**
     * @return 屏幕分辨率，如 1080x1920
     */
    public static String getScreen(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width comes first and follows the current orientation: a 1080x1920 portrait screen
            // reports 1920x1080 in landscape.
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return "";
    }
}
