/*
 * Picks a BitmapFactory inSampleSize from a picture's bounds and two optional limits.
 */
package com.solmevel.garreza.mobile.util;

import android.graphics.BitmapFactory;

public class SampleSizeUtil {

	/**
	 * inSampleSize for a picture whose bounds are in options (decoded with inJustDecodeBounds).
	 * With only maxNumOfPixels, the smallest factor that brings the picture within that many
	 * pixels; with minSideLength, the largest factor that keeps both sides at least that long,
	 * unless the pixel limit needs more. -1 drops either limit. The result is rounded up to a
	 * power of two up to 8, and to a multiple of 8 above. For example, 2000x1500 with
	 * (-1, 408000) gives 4.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		// Doubles keep the divisions below from truncating before sqrt and floor are applied.
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1
				: (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// 128 is the ceiling used when no side length is given.
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		// When the side limit allows less down-sampling than the pixel limit needs, the pixel
		// limit wins.
		if (upperBound < lowerBound) {
			initialSize = lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		if (initialSize <= 8) {
			int size = 1;
			while (size < initialSize) {
				size <<= 1;
			}
			return size;
		}
		// Above 8 the size rounds up to a multiple of 8: an initial size of 10 gives 16.
		return (initialSize + 7) / 8 * 8;
	}
}
