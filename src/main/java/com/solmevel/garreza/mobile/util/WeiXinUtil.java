/*
 * Turns a bitmap into PNG bytes for sharing.
 */
package com.solmevel.garreza.mobile.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WeiXinUtil {

	/**
	 * The bitmap as PNG bytes (the share thumbnail). The bitmap is recycled afterwards when
	 * needRecycle is true.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens only after compress has written all the bytes to the stream.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
