package com.taldatec.merchant.entity;

/**
 * Transfer outcome with accounting date, batch number and dymNo, all as strings.
 */
public class TranferResult {
    public String accDate;
    public String batchNo;
    public String dymNo;
}
