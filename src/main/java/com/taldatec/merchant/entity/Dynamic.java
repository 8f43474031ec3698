package com.taldatec.merchant.entity;

/**
 * Carries a single string, dymNo.
 */
public class Dynamic {
    public String dymNo;
}
