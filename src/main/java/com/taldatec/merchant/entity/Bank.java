package com.taldatec.merchant.entity;

import java.io.Serializable;

/**
 * Serializable bank entry with code, name, number, logo and card type, all as strings.
 */
public class Bank implements Serializable{
	public String bankCode;//银行编码
	public String bankName;//银行名称
	public String bankNo;
	public String logo;//银行LOGO
	public String bankTypeCode; //卡类型
}
