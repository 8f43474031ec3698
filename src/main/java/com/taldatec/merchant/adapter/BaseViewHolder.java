/*
 * Empty base type that every row holder used with BaseListAdapter must extend.
 */
package com.taldatec.merchant.adapter;

public class BaseViewHolder {
}
