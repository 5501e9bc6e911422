/*
 * Wraps TextUtils.isEmpty: true for null or zero-length strings.
 */
package com.garvalor.push;

import android.text.TextUtils;

public class Utils {
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str) ? true : false;
	}
}
