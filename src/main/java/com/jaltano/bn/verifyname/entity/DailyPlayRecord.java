/*
 * Per-day counters keyed by year, month and day: minutes online plus three separate counts.
 */
package com.jaltano.bn.verifyname.entity;

/**
 * 每日游玩记录（Gson 存取）
 */
public final class DailyPlayRecord {

    public int onlineMinutes;

    public int year;

    public int month;

    public int day;

    public int type0Count;

    public int type1Count;

    public int type2Count;
}
