/*
 * Implements the RC4 stream cipher over UTF-8 bytes. RC4 XORs the input with a keystream derived
 * from the key, so the one private rc4 routine both encrypts and decrypts, and the two public
 * wrappers differ only in how they encode input and output.
 */
package com.jaltano.sdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * RC4加解密。服务器下发的加密字段为Base64编码的RC4密文，加密结果同样以Base64（不换行）返回。
 */
public class RC4 {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 解密
     *
     * @param data 密文（已Base64解码）
     * @param key  密钥
     * @return 明文，密钥为空时返回null
     */
    public static String decry_RC4(byte[] data, String key) {
        // An empty key is refused here because rc4 computes i % key.length, which would divide by
        // zero.
        if (data == null || StringUtils.isEmpty(key)) {
            return null;
        }
        return new String(rc4(data, key.getBytes(UTF_8)), UTF_8);
    }

    /**
     * 加密
     *
     * @param data 明文
     * @param key  密钥
     * @return Base64编码的密文，密钥为空时返回null
     */
    public static String encode_RC4(String data, String key) {
        if (data == null || StringUtils.isEmpty(key)) {
            return null;
        }
        return Base64.encodeToString(rc4(data.getBytes(UTF_8), key.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    private static byte[] rc4(byte[] input, byte[] key) {
        // The state is rebuilt on every call, so the output never depends on earlier calls.
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Key scheduling: each of the 256 state entries is swapped with one chosen by the
            // running sum plus the repeating key byte. & 0xff keeps sums within 0..255 and reads
            // key bytes as unsigned.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
        }
        byte[] output = new byte[input.length];
        int i = 0;
        j = 0;
        for (int k = 0; k < input.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
            // Each input byte is XORed with the next keystream byte, so the output is exactly as
            // long as the input.
            output[k] = (byte) (input[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return output;
    }
}
