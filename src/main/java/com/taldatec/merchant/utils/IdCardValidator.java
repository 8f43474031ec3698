/*
 * Checks the ID number's format first and then its check character.
 */
package com.taldatec.merchant.utils;

/**
 * 身份证号校验: 18 characters, 17 digits and a check character that the weighted sum gives
 */
public class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValid(String idNo) {
        if (idNo == null || !idNo.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // The sum mod 11 picks the expected check character; for example, a sum of 2 requires 'X'.
        // A lower-case x also passes because of toUpperCase.
        return Character.toUpperCase(idNo.charAt(17)) == CHECK_CHARS[sum % 11];
    }
}
