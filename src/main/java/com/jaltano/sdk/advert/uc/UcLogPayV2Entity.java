/*
 * User id plus a date; UcLogSDK compares month against Calendar.MONTH plus one.
 */
package com.jaltano.sdk.advert.uc;

public class UcLogPayV2Entity {

    public String uid;
    public int year;
    public int month;
    public int day;

    public UcLogPayV2Entity() {
    }
}
