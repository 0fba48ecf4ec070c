/*
 * A single string check, isBlank, which ImageLoadTool, ImageSizeUtil and DownLoadUtil call before
 * they use a URL or a version.
 */
package com.solmevel.garreza.mobile.util;

public class StringUtil {

	/**
	 * True for null, "" and text made only of whitespace, so callers use it as their null guard.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
