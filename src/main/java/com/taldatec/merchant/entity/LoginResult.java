/*
 * Serializable login response with operator, token, permissions and bank details.
 */
package com.taldatec.merchant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 登录结果
 */

public class LoginResult implements Serializable {
    /**
     * ContactDao and ContactDbHelper build table and file names from this value, so it must be set
     * before they run.
     */
    public String loginId;
    public String platformId;
    public String operId;
    public List<Integer> auths;
    public String token;
    public boolean isFirstLogin;
    public String bankName;
    public String accNo;
    public String mobile;
    public String bankNum;
    public String bankCode;
    public String bankIcon;
    public String bankAccNo;
    public String bankAccName;
}
