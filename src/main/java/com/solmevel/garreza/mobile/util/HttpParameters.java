package com.solmevel.garreza.mobile.util;

import java.util.Map;

/**
 * 请求参数
 */
public interface HttpParameters {

	/**
	 * The value of key, or null when it is absent.
	 */
	String get(String key);

	/**
	 * Every parameter, in the order they came.
	 */
	Map<String, String> getAllParamters();
}
