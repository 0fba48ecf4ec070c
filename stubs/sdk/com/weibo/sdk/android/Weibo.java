/*
 * Stand-in for the Weibo SDK's sign-in entry; the real SDK is not served by any registry here.
 * It makes no network call: authorize completes at once with a generated token.
 */
package com.weibo.sdk.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {

	private static Weibo instance;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		// appKey and redirectUrl are ignored, unlike the SDK, which keeps them for the sign-in
		// request.
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	/**
	 * Calls listener.onComplete before it returns, with access_token and expires_in (seconds).
	 */
	public void authorize(Activity activity, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
