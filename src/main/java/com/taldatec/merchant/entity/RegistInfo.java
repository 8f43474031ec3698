/*
 * Serializable registration result with account number, paid code and status strings.
 */
package com.taldatec.merchant.entity;

import java.io.Serializable;

/**
 * 开户资料申请
 */

public class RegistInfo implements Serializable{
    public String merchAccNo;
    public String merchPaidCode;
    public String status;
}
