package com.taldatec.merchant;

/**
 * Styleable arrays that views read by name, taken from res/values/attrs.xml.
 */
public final class MerchantResources {

    public static final class Styleables {
        /** 下标 0 顶部偏移, 1 宽, 2 高 (声明顺序即下标顺序) */
        public static final int[] QRScanView = R.styleable.QRScanView;
    }
}
