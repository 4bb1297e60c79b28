/*
 * Plain holder pairing a generated username with its password, both public strings.
 */
package com.jaltano.bn.login.entity;

/**
 * 快速注册生成的账号密码
 */
public class UsernameEntity {

    public String username;

    public String password;

}
