/*
 * Holds the channel's real-name status in one eagerly created instance, reached through
 * getInstance. The adult flag and the age are stored as the strings given and can only be written
 * here; only isRealName can be read back.
 */
package com.jaltano.channel.entity;

/**
 * 渠道实名认证信息
 *
 */
public class ChannelRealNameInfoEntity {

    private static final ChannelRealNameInfoEntity instance = new ChannelRealNameInfoEntity();

    private boolean isRealName;
    private String isAdult;
    private String age;

    private ChannelRealNameInfoEntity() {
    }

    public static ChannelRealNameInfoEntity getInstance() {
        return instance;
    }

    public boolean isRealName() {
        return isRealName;
    }

    public void setIsRealName(boolean isRealName) {
        this.isRealName = isRealName;
    }

    public void setIsAdult(String isAdult) {
        this.isAdult = isAdult;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
