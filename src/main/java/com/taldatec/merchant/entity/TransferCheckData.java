/*
 * One page of settlement records for transfer checks. The paging fields are declared here rather
 * than inherited from Page, so it cannot be used where a Page is expected.
 */
package com.taldatec.merchant.entity;

import java.io.Serializable;
import java.util.List;

public class TransferCheckData {
    public int totalNum;
    public int pageSize;
    public int currentPage;
    /**
     * Shares the field name settList with SettlementData, but the elements here are Settl records,
     * which carry extra payee and location fields.
     */
    public List<Settl> settList;

    /**
     * Non-static inner Serializable class, so each record keeps a reference to its enclosing
     * TransferCheckData, which Java serialization also writes. Several codes come with a text
     * partner: accType with accTypeDesc, cardType with cardTypeDesc, purpose with purposeDesc and
     * status with statusName.
     */
    public class Settl implements Serializable{
    	public String id;
    	public String accTypeDesc;
    	/**
    	 * A string here, while SettlementData.Settlement holds status as an int.
    	 */
    	public String status;
    	public String purposeDesc;
    	public String batchNo;
    	public String merchTradeNo;
    	public String cardType;
    	public String auditTime;
    	public String shortName;
    	public String isHolidayPay;
    	public String tradeNo;
    	public String accType;
    	public String bankNum;
    	public String icon;
    	public String provinceName;
    	public String districtCode;
    	public String purpose;
    	public String reason;
    	public String districtName;
    	public String tradeSummary;
    	public String bankCode;
    	public String isBakPay;
    	public String idCardNo;
    	public String bankAccName;
    	public String cardTypeDesc;
    	public String settDate;
    	public String dealTime;
    	public String bankAccNo;
    	public String bankName;
    	public String cityName;
    	public String settAmt;
    	public String statusName;
    	public String merchFee;
    	public String applyTime;
    	public String cityCode;
    	public String applyName;
    	public String auditName;
    	public String provinceCode;
    }
}
