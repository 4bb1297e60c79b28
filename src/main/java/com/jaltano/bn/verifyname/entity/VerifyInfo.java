/*
 * Plain key/value string pair; both fields start null and are set directly.
 */
package com.jaltano.bn.verifyname.entity;

public class VerifyInfo {
    public String key;
    public String value;
}
