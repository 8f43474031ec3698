package com.taldatec.merchant.entity;

/**
 * Empty class with no fields; OrderDatas declares its own inner Order.
 */
public class Order {
}
