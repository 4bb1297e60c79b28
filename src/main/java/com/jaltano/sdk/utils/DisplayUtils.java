/*
 * Converts dp to pixels, rounding to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 =
 * 28px.
 */
package com.jaltano.sdk.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
