/*
 * Stand-in for the TOP Android SDK's API error; the real SDK is not served by any registry here.
 */
package com.taobao.top.android.api;

public class ApiError {

	private String msg;

	public ApiError(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
