/*
 * Both methods ignore their argument and return an empty string.
 */
package com.jaltano.sdk.utils;

/**
 * 直接放成空字符串
 */
public class BnEncryptionUtils {

    public static String encryption(String pStr) {
        return "";
    }

    public static String deciphering(String pStr) {
        return "";
    }
}
