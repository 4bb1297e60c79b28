/*
 * Holds a payment count together with the year, month and day it belongs to.
 */
package com.jaltano.bn.advert.toutiao;

/**
 * 头条当日支付次数记录
 */
public class ToutiaoPayTimesEntity {
    public int year;
    public int month;
    public int day;
    public int times;
}
