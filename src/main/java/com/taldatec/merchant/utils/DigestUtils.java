/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes the 16-byte result as 32 hex digits.
 */
package com.taldatec.merchant.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要
 */
public class DigestUtils {

    /**
     * MD5 of the UTF-8 string, as lower-case hex.
     */
    public static String digest(String source) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // The & 0xff maps signed bytes to 0-255, so -1 prints as ff rather than a
                // sign-extended value. %02x keeps the leading zero, so 5 prints as 05.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java requires every platform to provide MD5 and UTF-8, so these exceptions are
            // rethrown unchecked rather than passed on to callers.
            throw new RuntimeException(e);
        }
    }
}
