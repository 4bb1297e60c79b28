/*
 * Holds two public string fields and has no logic or checks.
 */
package com.jaltano.sdk.entity;

/**
 * 游戏服务器二次验证返回的数据
 */
public class LoginVerificationEntity {

    public String accessToken;
    public String userId;
}
