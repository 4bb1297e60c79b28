/*
 * Mutable holder for channel login results: public token, username and sid, plus three ids behind
 * getters and setters.
 */
package com.jaltano.sdk.entity;

/**
 * 接收渠道登录回调参数
 */
public class ChannelLoginEntity {

    public String token;
    // 用户名称
    public String username;
    // 渠道SID
    public String sid;
    /**
     * Each id is set on its own and stays null until its setter runs.
     */
    private String uid;
    private String cUid;
    private String bnUid;


    public String getCUid() {
        return cUid;
    }

    public String getUid() {
        return uid;
    }


    public String getBnUid() {
        return bnUid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setcUid(String cUid) {
        this.cUid = cUid;
    }

    public void setBnUid(String bnUid) {
        this.bnUid = bnUid;
    }
}
