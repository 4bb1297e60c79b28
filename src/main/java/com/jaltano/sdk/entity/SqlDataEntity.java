/*
 * Record for one saved account row, with every value kept as a public String so it can be filled
 * or serialized field by field.
 */
package com.jaltano.sdk.entity;

import com.google.gson.Gson;

/**
 * 本地保存的账号（user表的一行）及登录结果
 */
public class SqlDataEntity {

    public String username;
    public String phone;
    public String password;
    // 0:账号 1:手机号
    public String type;
    public String token;
    public String time;
    public String md5password;
    public String user_id;
    public String authorize_code;
    public String openid;
    public String maxage;

    /**
     * A new Gson is built on each call; null fields are left out of the JSON because Gson skips
     * nulls by default.
     */
    public String getJson() {
        return new Gson().toJson(this);
    }
}
