/*
 * Holds the merchant account returned by a successful login: identity and status, settlement bank
 * account, contact details and the list of opened services. Fields are public and assigned
 * directly, and Serializable allows the object to go through Java serialization.
 */
package com.taldatec.merchant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 登录成功返回数据实体
 */

public class UserData implements Serializable{

    /**
     * 商户号
     */
    public String loginId;

    /**
     * 商户状态
     */
    public int status;

    /**
     * 商户ID
     */
    public String platformId;


    /**
     * 商户银行结算账户
     */
    public String accNo;

    /**
     * 银行名称
     */
    public String bankName;

    /**
     * 银行账户名
     */
    public String bankAccName;

    /**
     * 银行账户
     */
    public String bankAccNo;

    /**
     * 商户简称
     */
    public String shortName;

    /**
     * 商户的负责人名称
     */
    public String name;

    /**
     * 商户负责人的手机号
     */
    public String mobileNo;

    /**
     * 已开通的服务
     */
    public List<OpenService> openServices;

    /**
     * One opened service, made of an int code and a name.
     */
    public class OpenService {
        public int code;
        public String name;
    }


}
