/*
 * Response fields the login and registration requests read from the server.
 */
package com.jaltano.bn.login.entity;

public class RegisterLoginEntity {

    //授权码

    public String authorize_code;


    public String user_id;


    public String user_name;


    public String password;

    public String openid;

}
