/*
 * Enum of order categories, each with a display label, a mipmap icon resource and the activity
 * class to open.
 */
package com.taldatec.merchant.entity;

import com.taldatec.merchant.R;
import com.taldatec.merchant.activity.OrderTimeSelectActivity;

/**
 * 订单类型
 */

public enum OrderType {
    /**
     * Every constant points to OrderTimeSelectActivity, so the categories differ only by label and
     * icon.
     */
    OnlineBanking("网上银行",R.mipmap.online_banking,OrderTimeSelectActivity.class),
    NonOnlineBanking("非网上银行",R.mipmap.non_online_banking,OrderTimeSelectActivity.class),
    OnekeyPay("一键支付",R.mipmap.onekey_pay,OrderTimeSelectActivity.class),
    Refund("退款查询",R.mipmap.refund,OrderTimeSelectActivity.class),
    WeChatPay("微信快捷",R.mipmap.wechat,OrderTimeSelectActivity.class),
    WeChatScanCode("微信扫码",R.mipmap.wechat_scan_code,OrderTimeSelectActivity.class),
    Alipay("支付宝快捷",R.mipmap.alipay,OrderTimeSelectActivity.class),
    AlipayScanCode("支付宝扫码",R.mipmap.alipay_scan_code,OrderTimeSelectActivity.class);

    /**
     * Holds the display label; Enum.name() still returns the constant identifier, such as
     * OnlineBanking.
     */
    public String name;
    public int icon;
    public Class cls;

    OrderType(String name,int icon,Class cls){
        this.name = name;
        this.icon = icon;
        this.cls = cls;
    }
}
