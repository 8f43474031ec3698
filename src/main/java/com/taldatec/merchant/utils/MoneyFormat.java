package com.taldatec.merchant.utils;

import java.text.DecimalFormat;

/**
 * 金额格式
 * 
 * 
 */
public class MoneyFormat {
	public static String format2(double money) {
		if (0.0 == money) {
			return "0.00";
		} else if (money < 1) {
			DecimalFormat df = new DecimalFormat("##,###.##");
			return df.format(money);
		} else {
			DecimalFormat df = new DecimalFormat("##,###.00");
			return df.format(money);
		}

	}
	
}
