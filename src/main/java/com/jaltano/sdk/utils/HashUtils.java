/*
 * Static helpers for hex digests and map conversions. md5 and sha256 hash a string's UTF-8 bytes
 * and return lowercase hex via bytesToHex, or null when the algorithm or encoding is unavailable.
 * obj2str and str2obj convert between string-valued and object-valued maps, and getMapString reads
 * one entry as text.
 */
package com.jaltano.sdk.utils;

import com.jaltano.sdk.statistics.BnLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HashUtils {
    /**
     * Lookup table indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    public static String md5(String msg) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // A null msg throws NullPointerException, which the catches here don't handle.
            byte[] bytes = digest.digest(msg.getBytes("UTF-8"));
            return bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            BnLog.catchLog(e);
        } catch (UnsupportedEncodingException e) {
            BnLog.catchLog(e);
        }
        return null;
    }

    public static String sha256(String msg) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            byte[] bytes = digest.digest(msg.getBytes("UTF-8"));
            return bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            BnLog.catchLog(e);
        } catch (UnsupportedEncodingException e) {
            BnLog.catchLog(e);
        }
        return null;
    }

    /**
     * Each byte becomes two characters, so the output is always twice the input length. Example:
     * 0xAB gives v=171; v>>>4=10 maps to 'a' and v&0x0F=11 maps to 'b', producing "ab".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte such as -85 into 171, so the shift doesn't carry the
            // sign bit.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Entries with null values are dropped; the others go through String.valueOf, so Integer 5
     * becomes "5".
     */
    public static HashMap<String, String> obj2str(HashMap<String, Object> obj) {
        HashMap<String, String> str = new HashMap<>();
        Set<Map.Entry<String, Object>> entrySet = obj.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            Object value = entry.getValue();
            if (null != value) {
                str.put(entry.getKey(), String.valueOf(value));
            }
        }
        return str;
    }

    /**
     * Copies every entry, nulls included; the values remain Strings at runtime.
     */
    public static HashMap<String, Object> str2obj(HashMap<String, String> str) {
        HashMap<String, Object> obj = new HashMap<>();
        Set<Map.Entry<String, String>> entrySet = str.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            obj.put(entry.getKey(), entry.getValue());
        }
        return obj;
    }

    /**
     * Returns "" for an absent key or a null value, otherwise String.valueOf of the value. A null
     * params map throws inside the try, is logged, and also yields "".
     */
    public static String getMapString(HashMap<String, Object> params, String mapKey) {
        String str = "";
        try {
            if (params.containsKey(mapKey)) {
                if (params.get(mapKey) != null) {
                    str = String.valueOf(params.get(mapKey));
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return str;
    }

}
