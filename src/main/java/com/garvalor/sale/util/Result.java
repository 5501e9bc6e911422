/*
 * Immutable outcome of a service call, built only through success or fail; the message is whatever
 * the caller passes and may be null.
 */
package com.garvalor.sale.util;

/**
 * 服务调用的结果：成功与否及提示信息
 */
public class Result {
	private boolean success;
	private String msg;

	private Result(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public static Result success(String msg) {
		return new Result(true, msg);
	}

	public static Result fail(String msg) {
		return new Result(false, msg);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
