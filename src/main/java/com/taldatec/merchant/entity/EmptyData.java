package com.taldatec.merchant.entity;

/**
 * 为不需要返回数据的接口
 */

public class EmptyData {
}
