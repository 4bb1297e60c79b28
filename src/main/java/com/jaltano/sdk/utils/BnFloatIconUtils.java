/*
 * Picks the float-icon drawable names the SDK uses: the B variants by default, or the C variants
 * when the manifest value BN_SMALL_APP_ID is non-empty. If reading the manifest throws, the
 * default is kept.
 */
package com.jaltano.sdk.utils;

import android.text.TextUtils;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;

public class BnFloatIconUtils {

    /**
     * 获取浮标图标名称
     * @return String
     */
    public static String getUnIdenIconName() {
        String resName = BnR.Drawable.floatLogoB;

        try {
            // 配置了 BN_SMALL_APP_ID 时使用另一套图标
            if (!TextUtils.isEmpty(ManifestUtils.get("BN_SMALL_APP_ID"))) {
                resName = BnR.Drawable.floatLogoC;
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return resName;
    }

    /**
     * 获取浮标隐藏名称
     * @return String
     */
    public static String getUnIdenHideName() {
        // Uses the same BN_SMALL_APP_ID test as getUnIdenIconName, so the hide image always
        // belongs to the same set as the icon.
        String resName = BnR.Drawable.floatHideB;
        try {
            // 配置了 BN_SMALL_APP_ID 时使用另一套图标
            if (!TextUtils.isEmpty(ManifestUtils.get("BN_SMALL_APP_ID"))) {
                resName = BnR.Drawable.floatHideC;
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return resName;
    }
}
