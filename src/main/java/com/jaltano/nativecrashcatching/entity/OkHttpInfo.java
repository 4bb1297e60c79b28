/*
 * Holds per-request HTTP settings with defaults: time 15, retryNum 0, no header map and ret -999.
 * The getters and setters do no validation, so negative values or a null map are stored as given.
 */
package com.jaltano.nativecrashcatching.entity;

import java.util.HashMap;

public class OkHttpInfo {

    private long time = 15;
    private int retryNum = 0;
    private HashMap<String,Object> headerData = null;

    private int ret = -999;


    public long getTime() {
        return time;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public HashMap<String ,Object> getHeaderData() {
        return headerData;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRetryNum(int retryNum) {
        this.retryNum = retryNum;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setHeaderData(HashMap<String, Object> headerData) {
        this.headerData = headerData;
    }
}
