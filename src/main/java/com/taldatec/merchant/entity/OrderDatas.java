/*
 * One page of orders, with total amount and fee as strings plus count and paging fields.
 */
package com.taldatec.merchant.entity;

import java.util.List;

public class OrderDatas {
    public String totalAmt;
    public String totalMerchFee;
    public int totalNum;
    public int currentPage;
    public int pageSize;

    public List<Order> orderList;

    /**
     * Inside this class this inner Order hides the top-level entity Order, so orderList holds
     * OrderDatas.Order items.
     */
    public class Order {
        public String amt;
        public String orderNo;
        public String tradeType;
        public String channel;
        public String accNo;
        public String status;
        public String tradeDate;
        public String returnAmt;
        public String platformId;
        public String payDate;
        public String statusName;
        public String tradeTypeName;
    }

}
