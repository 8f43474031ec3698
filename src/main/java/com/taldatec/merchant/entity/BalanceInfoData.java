package com.taldatec.merchant.entity;

import java.io.Serializable;

/**
 * Balance figures kept as strings, so any arithmetic on them needs parsing first.
 */
public class BalanceInfoData implements Serializable{
	public String amt;//账户余额
	public String usableAmt;//用户可用余额
	public String freezeAmt;//账户冻结金额
	public String minSettLimit;//最低提现金额
}
