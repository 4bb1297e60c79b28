/*
 * Plain holder whose single public field, user_name, carries an account name.
 */
package com.jaltano.bn.login.entity;

/**
 * 手机修改密码返回的账号
 */
public class ReplacePwEntity {

    public String user_name;

}
