/*
 * Checks the server for a newer app version. checkIsNew sends a version request through a new
 * client and turns a failed response into an exception. It returns the server's version only when
 * compareVersion ranks it above the installed one.
 */
package com.solmevel.garreza.mobile.util;

import android.content.Context;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.request.MobileCheckVersionRequest;
import com.garreza.api.response.MobileCheckVersionResponse;

/**
 * 版本更新
 */
public class DownLoadUtil {

	private Context context;

	public DownLoadUtil(Context context) {
		this.context = context;
	}

	/**
	 * Asks the server for the latest version. Returns it when it is newer than currentVersion,
	 * otherwise (same or older, or blank) null. A failed request throws with the response's
	 * error. This does network work, so it must run off the UI thread.
	 */
	public String checkIsNew(String currentVersion) throws GarrezaApiException {
		MobileCheckVersionRequest request = new MobileCheckVersionRequest();
		GarrezaDefaultClient client = new GarrezaDefaultClient();
		MobileCheckVersionResponse response = client.execute(request);
		if (!response.isSuccess()) {
			GarrezaErrorCode error = GarrezaErrorCode.getGarrezaErrorByCode(response.getErrorCode());
			// An error code the enum does not know maps to SYSTEM_ERROR, so the exception always
			// carries a code.
			throw new GarrezaApiException(error != null ? error : GarrezaErrorCode.SYSTEM_ERROR);
		}
		String version = response.getVersion();
		// The server value is trimmed before comparing and returning. A null currentVersion makes
		// compareVersion return 1, so any non-blank server version is reported.
		if (StringUtil.isBlank(version) || compareVersion(version.trim(), currentVersion) <= 0) {
			return null;
		}
		return version.trim();
	}

	/**
	 * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9"; a missing
	 * part counts as 0. Parts that are not numbers are compared as text.
	 */
	private int compareVersion(String v1, String v2) {
		if (v2 == null) {
			return 1;
		}
		String[] p1 = v1.split("\\.");
		String[] p2 = v2.trim().split("\\.");
		// The shorter version is padded with "0", so "2.0" against "2" compares 0 with 0 and ends
		// equal.
		for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
			String a = i < p1.length ? p1[i] : "0";
			String b = i < p2.length ? p2[i] : "0";
			int c;
			try {
				// If either part fails to parse, both parts are compared as text, so "1.0b"
				// against "1.0a" compares "0b" with "0a".
				c = Long.valueOf(Long.parseLong(a)).compareTo(Long.parseLong(b));
			} catch (NumberFormatException e) {
				c = a.compareTo(b);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
