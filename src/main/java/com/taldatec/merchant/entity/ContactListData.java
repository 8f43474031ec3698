/*
 * One page of merchant contacts, with the total count, current page and page size next to the
 * list.
 */
package com.taldatec.merchant.entity;

import java.io.Serializable;
import java.util.List;

/*商户联系人列表*/
public class ContactListData implements Serializable{
	public int totalNum;
	public int currentPage;
	public int pageSize;
	public List<Contact> contacts;

	/**
	 * Non-static inner class, so each Contact keeps a reference to its enclosing ContactListData,
	 * which Java serialization also writes. Unlike RecentContact, it adds name, cardType and
	 * remark.
	 */
	public class Contact implements Serializable{
		public String id;
		public String name;
		public String cardType;
		public String idCardNo;
		public String bankCode;
		public String bankName;
		public String bankNum;
		public String provinceCode;
		public String cityCode;
		public String provinceName;
		public String cityName;
		public String bankAccNo;
		public String bankAccName;
		public String bankTypeCode;
		public String accType;
		public String bankCodeDesc;
		public String iconUrl;
		public String remark;
	}
}
