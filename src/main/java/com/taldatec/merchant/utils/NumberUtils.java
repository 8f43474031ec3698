/*
 * Null gives false, but the empty string gives true, because * allows zero digits.
 */
package com.taldatec.merchant.utils;

/**
 * 数字判断
 */
public class NumberUtils {

    /**
     * True when every character is a digit 0-9.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]*");
    }
}
