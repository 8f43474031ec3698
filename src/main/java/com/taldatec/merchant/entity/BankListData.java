package com.taldatec.merchant.entity;

import java.util.List;

/**
 * Wraps a list of Bank entries in a single field.
 */
public class BankListData {
	public List<Bank> bankList;//银行列表
}
