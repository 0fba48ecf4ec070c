/*
 * Stand-in for the messaging-share SDK's API factory; the real SDK is not served by any registry
 * here. It makes no network call and talks to no other app: the messaging app counts as not
 * installed unless setWXAppInstalled(true) is called, and sent requests are recorded in
 * SENT_REQUESTS.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/**
	 * Every request passed to sendReq so far.
	 */
	public static final List<BaseReq> SENT_REQUESTS = Collections.synchronizedList(new ArrayList<BaseReq>());

	private static volatile boolean wxAppInstalled = false;

	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI();
	}

	private static class StandInWXAPI implements IWXAPI {

		public boolean registerApp(String appId) {
			return true;
		}

		public boolean isWXAppInstalled() {
			return wxAppInstalled;
		}

		public boolean openWXApp() {
			return wxAppInstalled;
		}

		public boolean sendReq(BaseReq req) {
			SENT_REQUESTS.add(req);
			return true;
		}

		/**
		 * High enough for sharing to the timeline.
		 */
		public int getWXAppSupportAPI() {
			return 0x21020001;
		}

		/**
		 * Hands the handler a request carrying the intent's "transaction" extra.
		 */
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// This always calls onReq and never onResp, and it returns true for any intent. The
			// SDK returns false for an intent that did not come from the messaging app.
			BaseReq req = new IntentReq();
			req.transaction = intent.getStringExtra("transaction");
			handler.onReq(req);
			return true;
		}
	}

	private static class IntentReq extends BaseReq {
	}
}
