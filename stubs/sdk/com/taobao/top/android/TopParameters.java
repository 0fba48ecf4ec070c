/*
 * Stand-in for the TOP Android SDK's API call parameters; the real SDK is not served by any
 * registry here.
 */
package com.taobao.top.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopParameters {

	String method;
	Map<String, String> params = new HashMap<String, String>();
	List<String> fields = new ArrayList<String>();

	public void setMethod(String method) {
		this.method = method;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void addFields(String... fields) {
		for (String field : fields) {
			this.fields.add(field);
		}
	}
}
