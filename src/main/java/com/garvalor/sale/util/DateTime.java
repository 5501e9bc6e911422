/*
 * Static helpers that format and parse the two text forms, shift dates by days, and answer
 * month-length and weekday questions through Calendar. Each call creates its own SimpleDateFormat.
 */
package com.garvalor.sale.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具，文本格式为 yyyy-MM-dd HH:mm:ss 与 yyyy-MM-dd
 */
public class DateTime {

	/** 补足两位，如 5 为 "05" */
	public static String pad(int number) {
		return number >= 10 ? String.valueOf(number) : "0" + number;
	}

	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** yyyy-MM-dd HH:mm:ss 转为 Date，无法解析时为 null */
	public static Date strToAllDate(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/** yyyy-MM-dd HH:mm:ss（或只有日期）转为 Calendar */
	public static Calendar parse(String str) {
		// Starts at the current time, so an unparseable string returns now rather than null.
		Calendar c = Calendar.getInstance();
		Date date = strToAllDate(str);
		if (date == null) {
			// A date-only string fails the full pattern and is retried here, giving midnight of
			// that day.
			date = strToDate(str);
		}
		if (date != null) {
			c.setTime(date);
		}
		return c;
	}

	/** 所给日期前后若干天，正数为之后 */
	public static Date getDateBeforeOrAfter(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar carries over month and year ends: the 30th of a 31-day month plus 3 days is the
		// 2nd of the next month.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** 某年某月（1-12）的天数 */
	public static int getNumberOfDaysInMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear drops the current time fields, and month - 1 converts to Calendar's zero-based
		// month, so month 2 asks for February and returns 28 or 29.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** yyyy-M-d 是星期几，0 为周日，6 为周六 */
	public static int getWeekdayOfDateTime(String date) {
		Calendar c = Calendar.getInstance();
		// The MM and dd fields also accept one digit. An unparseable string makes strToDate return
		// null, and setTime then throws.
		c.setTime(strToDate(date));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private static Date strToDate(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
