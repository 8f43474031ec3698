/*
 * One page of settlement records, with totals and paging fields inherited from Page.
 */
package com.taldatec.merchant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 结算数据单元
 */

public class SettlementData extends Page {

    public List<Settlement> settList;

    /**
     * Non-static inner Serializable class, so each record keeps a reference to its enclosing
     * SettlementData, which is also written when a record is serialized.
     */
    public class Settlement implements Serializable {
        public String batchNo;
        public String tradeNo;
        public String bankAccNo;
        public String bankAccName;
        public String reqTime;
        public String dealTime;
        public String applyTime;
        public String auditTime;
        public String icon;
        public String shortName;
        public String bankName;
        public String isBakPay;
        /**
         * Like isBakPay, stored as a string rather than a boolean.
         */
        public String isHolidayPay;
        public String reason;
        public String bankCode;
        public String settAmt;
        public String merchFee;
        public String purpose;
        public String applyName;
        public String auditName;
        /**
         * Held as an int, while statusName carries the text; TransferCheckData keeps its status as
         * a string.
         */
        public int status;
        public String statusName;
        public String settDate;
        public String id;
    }
}
