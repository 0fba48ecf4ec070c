/*
 * Stand-in for the TOP Android SDK's native helper; the real SDK is not served by any registry
 * here. Only the app's unused getProtocolParams calls it.
 */
package com.taobao.top.android;

import android.content.Context;

public class JNIUtils {

	/**
	 * "trackId|timestamp".
	 */
	public static String getTrackId(Context context, String appKey, String appSecret) {
		long now = System.currentTimeMillis();
		return appKey + now + "|" + now;
	}

	public static String getSDKVersion() {
		// This is a fixed text, not an SDK version number.
		return "stand-in";
	}
}
