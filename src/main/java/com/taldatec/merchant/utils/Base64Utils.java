/*
 * Converts a string to Base64 text using Android's Base64 class with the default flags.
 */
package com.taldatec.merchant.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {

    /**
     * 得到字符串的 base64字符串
     * @param source 字符串
     * @return base64字符串
     */
    public static String encode(String source) {
        // getBytes uses the platform charset. DEFAULT wraps long output and ends it with a
        // newline, so "abc" becomes "YWJj" followed by a line break.
        byte[] encodeByte = Base64.encode(source.getBytes(), Base64.DEFAULT);
        String base64Str = null;
        try {
            base64Str = new String(encodeByte, 0, encodeByte.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64Str;
    }
}
