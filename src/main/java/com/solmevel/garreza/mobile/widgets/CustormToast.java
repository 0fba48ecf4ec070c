/*
 * Static helper that shows a toast with the given text centred on screen with no offset.
 */
package com.solmevel.garreza.mobile.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

/**
 * 定制MyToast
 */
public class CustormToast {
	/**
	 * 居中显示的提示
	 */
	public static void centerToast(Context context, int toastTime,
			CharSequence str, LayoutInflater layoutInflater) {

		// toastTime is used as the Toast duration, such as Toast.LENGTH_SHORT.
		Toast toast = Toast.makeText(context, str, toastTime);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
