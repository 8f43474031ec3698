/*
 * Serializable payee record whose fields match the ContactDao table columns.
 */
package com.taldatec.merchant.entity;

import java.io.Serializable;

/*选择收款人：搜索联系人接口结果存储(联系人表)*/
public class RecentContact implements Serializable{
	public String provinceCode;
	public String bankCode;
	public String cityCode;
	public String provinceName;
	public String bankName;
	public String cityName;
	public String time;
	public String idCardNo;
	public String bankNum;
	public String bankAccNo;
	public String bankAccName;
	public String iconUrl;
	/**
	 * Holds the table's autoincrement key as a string. It stays null until exists or queryAll sets
	 * it, and update and delete find the row by it.
	 */
	public String id;
	public String bankTypeCode;
	public String accType;
	public String bankCodeDesc;
}
