/*
 * Signs a parameter map by joining its entries in sorted key order, appending the configured
 * paySign, and returning the MD5 of the result.
 */
package com.jaltano.sdk.model;

import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;

import java.util.Map;
import java.util.TreeSet;

public abstract class BaseSignModel {
    public static String getSign(Map<String, Object> params) {
        StringBuilder dataString = new StringBuilder();
        // Sorting keys makes the signature independent of HashMap iteration order; for example,
        // {time=5, app_id=1} always becomes "app_id=1time=5", with no separator between pairs.
        TreeSet<String> keySet = new TreeSet<>(params.keySet());
        for (String key : keySet) {
            Object value = params.get(key);
            // A null value is appended as the text "null", so a missing field still changes the
            // hash.
            dataString.append(key).append("=").append(value);
        }
        dataString.append(SdkManager.getInstance().getSdkInfo().paySign);
        return HashUtils.md5(dataString.toString());
    }
}
