/*
 * Plain holder pairing a user id with an integer count.
 */
package com.jaltano.sdk.advert.uc;

public class UcLogPayEntity {

    public int times;
    public String uid;

    public UcLogPayEntity() {
    }
}
