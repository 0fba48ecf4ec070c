/*
 * Stand-in for the TOP Android SDK's utilities; the real SDK is not served by any registry here.
 * Only the app's unused getProtocolParams calls it.
 */
package com.taobao.top.android;

import android.content.Context;

public class TOPUtils {

	public static String getDeviceId(Context context) {
		// This is always empty here, unlike the SDK, which reports an id for the device.
		return "";
	}
}
