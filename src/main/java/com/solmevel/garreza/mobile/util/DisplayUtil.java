/*
 * Converts dp to pixels and reads the display's pixel size; the width and height getters share
 * getMetrics, which fills a fresh DisplayMetrics from the activity's default display on every
 * call.
 */
package com.solmevel.garreza.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/**
	 * dp to px, rounded. For example, 52 dp at density 2 gives 104.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds halves up: 3 dp at density 1.5 is 4.5, which becomes
		// 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getDisplayWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getDisplayHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
