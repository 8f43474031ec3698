package com.taldatec.merchant.utils;

import java.math.BigDecimal;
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
			// Below 1 the pattern requires no digits, so 0.456 shows as ".46"; from 1 upward the
			// other pattern forces two decimals, so 1234.5 gives "1,234.50".
			DecimalFormat df = new DecimalFormat("##,###.##");
			return df.format(money);
		} else {
			DecimalFormat df = new DecimalFormat("##,###.00");
			return df.format(money);
		}

	}

	/** 与 float 的写法相同（至少一位小数，如 100 为 "100.0"），但分不丢、不用指数。 */
	public static String plain(BigDecimal money) {
		// For 100, the stripped scale is -2, raised to 1, giving "100.0"; 12.340 strips to scale 2
		// and prints "12.34". The new scale is never below the stripped scale, so setScale needs
		// no rounding.
		return money.setScale(Math.max(1, money.stripTrailingZeros().scale())).toPlainString();
	}
	
}
