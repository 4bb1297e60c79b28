/*
 * Wraps a string map into a JSONObject with one entry per key; a null map gives an empty object
 * instead of an exception.
 */
package com.jaltano.sdk.platform;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 回调数据转换
 */
public class BN_SdkAdapter {

    /**
     * 把回调参数（msg、sid、uid、extra等）转成回调给游戏的JSONObject
     */
    public static JSONObject jsonMsg(HashMap<String, String> map) {
        if (map == null) {
            return new JSONObject();
        }
        return new JSONObject(map);
    }
}
