package com.jaltano.bn.verifyname.entity;

/**
 * 每日游玩记录（Gson 存取）
 */
public final class DailyPlayRecord {

    public int a;

    public int b;

    public int c;

    public int d;

    public int e;

    public int f;

    public int g;
}
