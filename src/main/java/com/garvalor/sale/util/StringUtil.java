/*
 * Null-tolerant string helpers: a blank test, and date text to epoch seconds through DateTime,
 * giving 0 when unparseable.
 */
package com.garvalor.sale.util;

import java.util.Date;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 把 yyyy-MM-dd HH:mm:ss 转为自1970年起的秒数，无法解析时为0
	 */
	public static long stringToLong(String str) {
		Date date = DateTime.strToAllDate(str);
		return date == null ? 0 : date.getTime() / 1000;
	}
}
