/*
 * Small string checks: empty means null or zero length, and a password passes only when the whole
 * string matches the pattern.
 */
package com.jaltano.sdk.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    // 6-14位数字、英文和下划线
    private static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z_]{6,14}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 密码只能为6-14位数字、英文和下划线
     */
    public static boolean isRealPassword(String password) {
        // Null is rejected before matcher is reached.
        return password != null && PASSWORD.matcher(password).matches();
    }
}
