/*
 * Formats and parses dates through shared static SimpleDateFormat patterns, and splits a date-time
 * string into month and day numbers.
 */
package com.taldatec.merchant.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期
 */
public class DateUtil {

	/** 默认时间格式 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** 默认日期（无时间）格式 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	public static final SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
	public static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

	/** 星期格式化 */
	public static final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
	/** 当前日期（无时间）格式 */
	public static String today() {
		return dateFormat.format(new Date());
	}

	public static String format(SimpleDateFormat df, Date date) {
		return df.format(date);
	}

	public static String weekday(Date date) {
		return weekdayFormat.format(date);
	}

	/** 月/日 */
	public static int[] parseMonthDay(String time) {
		int[] monthDay = null;
		try {
			Calendar c = Calendar.getInstance();
			Date date = dateTimeFormat.parse(time);

			c.setTime(date);
			monthDay = new int[2];
			// Calendar.MONTH counts from 0, so March arrives as 2 and is stored as 3; the array
			// holds month then day.
			monthDay[0] = c.get(Calendar.MONTH) + 1;
			monthDay[1] = c.get(Calendar.DAY_OF_MONTH);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Stays null when the text does not match "yyyy-MM-dd HH:mm:ss", so callers must check for
		// null.
		return monthDay;
	}

	/** 格式化输出 */
	public static String formatMonthDay(Date date) {
		String myMonth = monthFormat.format(date);
		String myDay = dayFormat.format(date);

		// parseInt drops leading zeros, so month "03" and day "05" become "3月5日".
		return (Integer.parseInt(myMonth) + "月" + Integer.parseInt(myDay) + "日");
	}
}
