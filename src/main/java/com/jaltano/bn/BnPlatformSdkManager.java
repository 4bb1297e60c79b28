/*
 * Reads the BN_SHOW_BN_INFO manifest meta-data into the shared SDK info's isShowBnInfo flag, which
 * defaults to true.
 */
package com.jaltano.bn;

import android.text.TextUtils;

import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;

public class BnPlatformSdkManager {

    /**
     * 初始化相关参数,主要是meta-data的值读取
     */
    public static void initData() {
        SdkManager.getInstance().getSdkInfo().isShowBnInfo = getShowBnInfo();
    }

    //从清单文件中读取是否显示bn信息的字段boolean值，默认显示
    public static boolean getShowBnInfo(){
        String canShowBnInfo = null;
        try{
            canShowBnInfo = ManifestUtils.get("BN_SHOW_BN_INFO");
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }

        // Stays true when the value is missing, empty or unreadable. Any other text except "true"
        // (case ignored) gives false.
        boolean canShow = true;
        try{
            if (!TextUtils.isEmpty(canShowBnInfo)) {
                canShow = Boolean.parseBoolean(canShowBnInfo);
            }
        } catch (Throwable throwable) {
            BnLog.catchLog(throwable);
        }
        return canShow;
    }


}
