/*
 * Gives the current time as whole Unix seconds, as a long or a string, and compares a 1-based date
 * with today in the default time zone.
 */
package com.jaltano.sdk.utils;

import java.util.Calendar;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 当前时间戳（秒）
     */
    public static long unixTime() {
        // Integer division drops the milliseconds, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }

    /**
     * @param month 月份从1开始
     */
    public static boolean isToday(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January is 0 and the +1 matches the 1-based parameter.
        return calendar.get(Calendar.YEAR) == year
                && calendar.get(Calendar.MONTH) + 1 == month
                && calendar.get(Calendar.DAY_OF_MONTH) == day;
    }
}
