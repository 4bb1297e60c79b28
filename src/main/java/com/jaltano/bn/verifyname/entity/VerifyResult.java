/*
 * Plain result holder for a token, real name and ID number string.
 */
package com.jaltano.bn.verifyname.entity;

public final class VerifyResult {

    public String token;

    public String realName;

    public String idNumber;
}
