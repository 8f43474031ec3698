/*
 * Paging fields that PushNews and SettlementData inherit.
 */
package com.taldatec.merchant.entity;

/**
 * 分页类
 */

public class Page {
    public int totalNum;
    public int currentPage;
    public int pageSize;
}
