/*
 * Stand-in for the Weibo SDK's status API; the real SDK is not served by any registry here.
 * It makes no network call: each upload is recorded in UPLOADS and answered at once.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class StatusesAPI {

	/**
	 * Every upload so far, as {status, file path}.
	 */
	public static final List<String[]> UPLOADS = Collections.synchronizedList(new ArrayList<String[]>());

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void upload(String status, String file, String lat, String lon, RequestListener listener) {
		UPLOADS.add(new String[] { status, file });
		// lat and lon are dropped. The reply holds only an id and the text, not the full status
		// the service returns.
		listener.onComplete("{\"id\":" + UPLOADS.size() + ",\"text\":" + JSONObject.quote(status) + "}");
	}
}
