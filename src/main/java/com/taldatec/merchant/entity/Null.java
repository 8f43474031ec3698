package com.taldatec.merchant.entity;

/**
 * 空数据
 */

public class Null {
}
