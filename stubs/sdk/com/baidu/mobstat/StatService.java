/*
 * Stand-in for the analytics SDK's StatService; the real SDK is not served by any registry here.
 * It does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	/**
	 * The body is empty, so the event is recorded nowhere, unlike the SDK, which counts it.
	 */
	public static void onEvent(Context context, String eventId, String label, int acc) {
	}
}
