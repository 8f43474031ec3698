/*
 * Fields are public and unsynchronized, and nothing here saves or resets them. They last as long
 * as the process and hold whatever value was written last.
 */
package com.taldatec.merchant.utils;

import com.taldatec.merchant.entity.Bank;
import com.taldatec.merchant.entity.CityDatas;
import com.taldatec.merchant.entity.ProvinceDatas;

/**
 * 商户注册资料, filled step by step by the registration screens
 */
public class AppConfig {
    /** 扫码得到的商户账号与缴费码 */
    public String merchAccNo;
    public String merchPaidCode;

    /** 身份信息 */
    public String merchantName;
    public String idNo;
    public String phone;
    public String posFid;
    public String reverseFid;

    /** 结算信息 */
    public Bank bank;
    public Bank branchBank;
    public ProvinceDatas.Province province;
    public CityDatas.City city;
    public String accountName;
    public String bankNo;

    /** 营业资质 */
    public String licenseNumber;
    public String shopName;
    public String licenseFileId;
    public String storefrontFileId;

    /**
     * Created eagerly when the class loads, so there is exactly one instance per process.
     */
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }
}
