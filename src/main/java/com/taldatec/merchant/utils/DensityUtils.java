/*
 * Converts dp to pixels by screen density and rounds to the nearest pixel. For example, 10 dp at
 * density 2.75 gives 27.5 + 0.5, which is 28.
 */
package com.taldatec.merchant.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
