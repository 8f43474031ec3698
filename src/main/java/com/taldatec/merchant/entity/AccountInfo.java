/*
 * Serializable merchant account profile with bank details, status flags, and nested lists of
 * enabled services and configuration parameters.
 */
package com.taldatec.merchant.entity;

import java.io.Serializable;
import java.util.List;

public class AccountInfo implements Serializable{
    public String merchId;
    public String iconUrl;
    public String name;
    public String shortName;
    public String platformId;
    public String loginId;
    public String bankName;
    public String accNo;
    public String mobileNo;
    public String bankCode;
    public String bankAccNo;
    public String bankAccName;
    public int status;
    public String payQrUrl;

    public boolean isHolidaySett;
    public boolean isOpenT0;
    public List<OpenService> openServices;
    public List<Config> configs;

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing AccountInfo.
     * Java serialization writes that object too, which works because AccountInfo is Serializable.
     */
    public class OpenService implements Serializable {
        public String icon;
        public String code;
        public String name;
        public boolean enable;
    }

    /**
     * Same as OpenService: an inner class tied to an enclosing AccountInfo, holding one parameter
     * id, name, value and remark.
     */
    public class Config implements Serializable {
        public String paramId;
        public String paramName;
        public String paramValue;
        public String remark;
    }

}
