/*
 * Provides two string transforms: an MD5 digest rendered as lowercase hex, and a character-wise
 * XOR with a fixed key.
 */
package com.jaltano.nativecrashcatching.utils;

import java.security.MessageDigest;

/**
 * <pre>
 *     desc   :签名md5
 * </pre>
 */
public class Md5Util  {
    
    /**
     * 签名md5
     */
    public static String MD5(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] chars = str.toCharArray();
        // Each char is cut to its low 8 bits, so characters above 255 lose their high bits before
        // hashing.
        byte[] buff = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            buff[i] = (byte) chars[i];
        }
        byte[] digest = md5.digest(buff);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            int val = ((int) digest[i]) & 0xff;
            // Pads single-digit bytes, e.g. 0x0a gives "0a" rather than "a", so a successful hash
            // is always 32 characters.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static String encryptMd5(String str) {
        char[] enChars = str.toCharArray();
        int length = enChars.length;
        for (int i = 0; i < length; i++) {
            // XOR with 0x6c is its own inverse, so calling encryptMd5 twice returns the original
            // string.
            enChars[i] = (char) (enChars[i] ^ 0x6c);
        }
        String encodeStr = new String(enChars);
        return encodeStr;
    }


}
