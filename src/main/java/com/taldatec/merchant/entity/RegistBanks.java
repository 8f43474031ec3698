/*
 * Wraps the list of banks in a single items field.
 */
package com.taldatec.merchant.entity;

import java.util.List;

/**
 * 开户支持银行列表
 */

public class RegistBanks {
    public List<Bank> items;
}
