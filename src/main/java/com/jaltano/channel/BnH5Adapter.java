/*
 * Singleton facade over SDK singletons for screen orientation, init data and IMEI; each getter
 * catches any Throwable, logs it via BnLog and returns a fallback.
 */
package com.jaltano.channel;

import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.SdkManager;

public class BnH5Adapter {

    /**
     * Created eagerly at class initialization, so getInstance never returns a lazily built copy.
     */
    public static BnH5Adapter bnH5Adapter = new BnH5Adapter();

    private BnH5Adapter() {}

    public static BnH5Adapter getInstance() {
        return bnH5Adapter;
    }

    /**
     * 获取屏幕方向
     *
     * @return 屏幕方向，出错时返回 -1
     */
    public int getOrientation() {
        try {
            // A NullPointerException from a null getSdkInfo result is caught below, giving -1.
            return SdkManager.getInstance().getSdkInfo().orientation;
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return -1;
    }

    /**
     * 获取初始化参数
     *
     * @return 初始化参数，需注意空指针
     */
    public InitEntity getInitData() {
        try {
            return BnSdkData.getInstance().getInitData();
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        // Also reached nowhere else, yet getInitData may itself return null, so callers cannot
        // tell failure from absent data.
        return null;
    }

    /**
     * 获取 IMEI
     *
     * @return IMEI，出错时返回空字符串
     */
    public String getIMEI() {
        try {
            return DeviceInfoManager.getInstance().getIMEI();
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return "";
    }
}
