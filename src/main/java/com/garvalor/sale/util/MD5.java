/*
 * Hashes the string's UTF-8 bytes and hex-encodes the 16-byte digest; checked failures are
 * rethrown unchecked.
 */
package com.garvalor.sale.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为32位小写十六进制
 */
public class MD5 {

	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR with 0x100 forces three hex digits, and dropping the first keeps any leading
				// zero: byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
