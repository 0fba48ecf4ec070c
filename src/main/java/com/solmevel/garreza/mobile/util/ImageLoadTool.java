/*
 * Fetches an image over HttpURLConnection, reads the whole body into memory and decodes it with
 * BitmapFactory. The two public methods differ only in the decode options they pass to load.
 */
package com.solmevel.garreza.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and decodes pictures. Both methods return null on any failure, including a blank
 * URL, a non-200 answer, undecodable data, running out of memory, or network use on the UI
 * thread.
 */
public class ImageLoadTool {

	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Decoded as RGB_565, which takes half the memory of full quality.
	 */
	public static Bitmap getImage(String url) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return load(url, options);
	}

	/**
	 * Decoded at full quality (ARGB_8888, no down-sampling).
	 */
	public static Bitmap loadLosslessImage(String url) {
		return load(url, new BitmapFactory.Options());
	}

	private static Bitmap load(String url, BitmapFactory.Options options) {
		if (StringUtil.isBlank(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The full body is buffered in 4 KB chunks because decodeByteArray needs all the bytes
			// at once.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			byte[] data = out.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Throwable e) {
			// The catch takes Throwable rather than Exception, so an OutOfMemoryError from
			// buffering or decoding also yields null.
			return null;
		} finally {
			// disconnect runs on every path, including the early return for a non-200 answer, and
			// its own failures are ignored.
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Throwable e) {
				}
			}
		}
	}
}
