/*
 * Reads Android system properties by reflection on SystemProperties.get(String). The Method is
 * looked up once in the constructor, so newInstance throws if the class or method cannot be found,
 * while getProperty never throws.
 */
package com.jaltano.sdk.utils;

import java.lang.reflect.Method;

/**
 * 读取系统属性（如 ro.miui.ui.version.code）
 */
public class BuildProperties {

    private final Method getMethod;

    private BuildProperties() throws Exception {
        getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
    }

    public static BuildProperties newInstance() throws Exception {
        return new BuildProperties();
    }

    /**
     * 属性不存在时返回defaultValue
     */
    public String getProperty(String key, String defaultValue) {
        try {
            String value = (String) getMethod.invoke(null, key);
            // An unset key reads as an empty string, so empty is treated the same as missing.
            if (value == null || value.length() == 0) {
                return defaultValue;
            }
            return value;
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
