/*
 * Stand-in for the TOP Android SDK's client; the real SDK is not served by any registry here.
 * It makes no network call: the link-conversion methods answer with click urls on the backend
 * stand-in, and authorize opens the authorize page as a browser would.
 */
package com.taobao.top.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopAndroidClient {

	private static final Map<String, TopAndroidClient> clients = new HashMap<String, TopAndroidClient>();

	private TopAndroidClient() {
	}

	/**
	 * One client per app key, never null.
	 */
	public static synchronized TopAndroidClient getAndroidClientByAppKey(String appKey) {
		TopAndroidClient client = clients.get(appKey);
		if (client == null) {
			client = new TopAndroidClient();
			clients.put(appKey, client);
		}
		return client;
	}

	/**
	 * Answers the listener on the calling thread before it returns. The two taoke link-conversion
	 * methods give one click_url per id or nick; any other method gets onError.
	 */
	public void api(TopParameters params, Long userId, TopApiListener listener, boolean async) {
		// userId and async are ignored here. The real client can also run the call asynchronously.
		String method = params.method == null ? "" : params.method;
		try {
			String kind;
			String idParam;
			String idField;
			String path;
			// Only these two method names get an answer. The real client sends any method to the
			// open platform and passes on its reply.
			if ("taobao.taobaoke.widget.items.convert".equals(method)) {
				kind = "item";
				idParam = "num_iids";
				idField = "num_iid";
				path = "/item/";
			} else if ("taobao.taobaoke.widget.shops.convert".equals(method)) {
				kind = "shop";
				idParam = "seller_nicks";
				idField = "seller_nick";
				path = "/shop/";
			} else {
				listener.onError(new ApiError("Invalid method: " + method));
				return;
			}
			String ids = params.params.get(idParam);
			if (ids == null || ids.trim().length() == 0) {
				listener.onError(new ApiError("Missing required arguments: " + idParam));
				return;
			}
			String isMobile = params.params.get("is_mobile");
			JSONArray list = new JSONArray();
			for (String id : ids.split(",")) {
				id = id.trim();
				if (id.length() == 0) {
					continue;
				}
				// Each entry holds the fields asked for.
				JSONObject entry = new JSONObject();
				if (params.fields.contains(idField)) {
					entry.put(idField, id);
				}
				if (params.fields.contains("click_url")) {
					entry.put("click_url", GlobalConstant.SERVER + path + Uri.encode(id)
							+ "?is_mobile=" + isMobile);
				}
				list.put(entry);
			}
			JSONObject inner = new JSONObject();
			inner.put("taobaoke_" + kind, list);
			JSONObject response = new JSONObject();
			response.put("taobaoke_" + kind + "s", inner);
			JSONObject json = new JSONObject();
			json.put("taobaoke_widget_" + kind + "s_convert_response", response);
			listener.onComplete(json);
		} catch (Exception e) {
			listener.onException(e);
		}
	}

	/**
	 * Opens the authorize page in a browser.
	 */
	public void authorize(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(GlobalConstant.GlobalSettings.TB_AUTH_URL)));
	}
}
