/*
 * Builds sized-variant picture URLs. The four public methods only fix the size that is passed to
 * getImgSize.
 */
package com.solmevel.garreza.mobile.util;

/**
 * URLs of the sized variants of a picture: the size is appended as "_NxN.jpg", as with
 * picUrl + "_400x400.jpg". A null or blank URL is passed through unchanged.
 */
public class ImageSizeUtil {

	public static String GetImgSize100(String url) {
		return getImgSize(url, 100);
	}

	public static String GetImgSize160(String url) {
		return getImgSize(url, 160);
	}

	public static String GetImgSize200(String url) {
		return getImgSize(url, 200);
	}

	public static String GetImgSize310(String url) {
		return getImgSize(url, 310);
	}

	private static String getImgSize(String url, int size) {
		if (StringUtil.isBlank(url)) {
			return url;
		}
		// The suffix is appended even when the URL already ends in an extension: "p.jpg" at 160
		// becomes "p.jpg_160x160.jpg".
		return url + "_" + size + "x" + size + ".jpg";
	}
}
