/*
 * Stand-in for the TOP Android SDK's API listener; the real SDK is not served by any registry
 * here.
 */
package com.taobao.top.android.api;

import org.json.JSONObject;

public interface TopApiListener {

	void onComplete(JSONObject json);

	void onError(ApiError error);

	void onException(Exception e);
}
