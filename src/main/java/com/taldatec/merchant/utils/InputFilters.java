/*
 * Installs one InputFilter per EditText to limit what can be typed. An amount field takes up to 15
 * characters of numeric text or a dot-like character. An ID-card field takes up to 18 digits and
 * allows X or x only as the character that completes 18.
 */
package com.taldatec.merchant.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 设置输入框格式
 */
public class InputFilters {
    /**
     * 设置输入金额的格式
     * @param editText 输入框
     */
    public static void setAmountFilter(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                String dValue = dest.toString();
                String iValue = source.toString();
                int len = iValue.length() + dValue.length();
                // Adds the inserted length to the whole current text, so typing into a field that
                // already holds 15 characters is refused.
                if (len > 15) {
                    // Returning an empty string drops the inserted text, while returning source
                    // keeps it as typed.
                    return "";
                }
                if (!NumberUtils.isNumeric(iValue) && !iValue.equals(".")
                        && !iValue.equals("．") && !iValue.equals("·")
                        && !iValue.equals("・")) {
                    return "";
                }

                return source;
            }
        };
        // Replaces every filter already set on the field, such as a length limit.
        editText.setFilters(new InputFilter[] { filter });
    }

    /**
     * 设置输入身份证的格式
     *
     * @param editText
     *            输入框
     */
    public static void setIdCardFilter(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                String dstr = dest.toString();
                int len = dstr.length();
                String istr = source.toString();
                int ilen = istr.length();
                if (ilen + len > 18) {
                    return "";
                }
                if (ilen + len == 18) {
                    // equals 18 last char, can be 0-9 or X or x
                    if (istr.matches("\\d|[X]|[x]")) {
                        return source;
                    } else {
                        return "";
                    }
                } else {
                    if (istr.matches("\\d")) {
                        return source;
                    }
                }
                return "";
            }
        };
        editText.setFilters(new InputFilter[] { filter });
    }
}
