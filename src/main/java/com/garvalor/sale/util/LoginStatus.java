package com.garvalor.sale.util;

/**
 * 该类用于保存用户登录信息
 *
 */
public class LoginStatus {

	/**
	 * 该状态标识表示Application当前的登录状态
	 */
	public static boolean loginFlag = false;
	/**
	 * 该字段用于储存当前登陆用户的用户ID，全局可访问，全局可设置
	 */
	public static String ownerUserId = "1";
	
}
