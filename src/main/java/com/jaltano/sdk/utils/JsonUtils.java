/*
 * Small JSON helpers: Gson serialization of any object, a flat JSON object built by hand from a
 * map, and a single-key lookup that yields "" instead of throwing.
 */
package com.jaltano.sdk.utils;

import com.google.gson.Gson;
import com.jaltano.sdk.statistics.BnLog;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class JsonUtils {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * map转json字符串
     */
    public static String map2JsonString(HashMap<String, Object> map) {
        String jsonString = "{";
        // Keys go through a TreeSet, so output is in sorted key order: {ts=5, appId=x} gives
        // {"appId":"x","ts":"5"}. Every value, null included, is written as a quoted string such
        // as "null"; an empty map gives "{}".
        SortedSet<String> keys = new TreeSet<>(map.keySet());
        for (String key : keys) {
            Object val = map.get(key);
            String value = String.valueOf(val);
            // 键值对中间用":"，最后多一个","：{"appId":"APP_ID","ts":"TIMESTAMP","custom_info":"CustomInfo"}
            jsonString += JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",";
        }
        // 去掉最后一个","
        if (jsonString.endsWith(",")) {
            jsonString = jsonString.substring(0, jsonString.length() - 1);
        }
        jsonString = jsonString + "}";
        return jsonString;
    }

    /**
     * Returns "" when the text fails to parse or lacks the key; optString returns non-string
     * values in their string form.
     */
    public static String getJsonDataValue(String dataString, String data) {
        String temp = "";
        try {
            JSONObject json = new JSONObject(dataString);
            if (json.has(data)) {
                temp = json.optString(data, "");
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        return temp;
    }
}
