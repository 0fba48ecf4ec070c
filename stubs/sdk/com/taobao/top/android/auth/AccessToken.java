/*
 * Stand-in for the TOP Android SDK's access token; the real SDK is not served by any registry
 * here.
 */
package com.taobao.top.android.auth;

import java.io.Serializable;
import java.util.Map;

public class AccessToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> additionalInformation;

	public AccessToken() {
	}

	public void setAdditionalInformation(Map<String, String> additionalInformation) {
		this.additionalInformation = additionalInformation;
	}

	public Map<String, String> getAdditionalInformation() {
		return additionalInformation;
	}
}
