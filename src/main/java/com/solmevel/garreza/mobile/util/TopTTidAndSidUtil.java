/*
 * Appends Taobao tracking parameters to affiliate click URLs. TTid adds a ttid built from the app
 * key and the app version name. Sid adds a sid, which is the stored mobile token while it is
 * unexpired and otherwise "t" plus the device id. Sid reads token data from a SharedPreferences
 * file. When no expiry is stored and a user is signed in, it first fetches the record from the
 * server and caches it through save, which writes through the sh field that Sid sets.
 */
package com.solmevel.garreza.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.UserSid;
import com.garreza.api.request.MobileGetUserSidRequest;
import com.garreza.api.request.MoblieUpdateSidRequest;
import com.garreza.api.response.MobileGetUserSidResponse;
import com.taobao.top.android.JNIUtils;
import com.taobao.top.android.TOPUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TopTTidAndSidUtil {

	private static final String OAUTH_CLIENT_ID = "client_id";
	private static final String OAUTH_CLIENT_SECRET = "client_secret";
	private static final String OAUTH_REFRESH_TOKEN = "refresh_token";
	private static final String OAUTH_REDIRECT_URI = "redirect_uri";

	private static final String SDK_CLIENT_SYSNAME = "client-sysName";
	private static final String SDK_CLIENT_SYSVERSION = "client-sysVersion";
	private static final String SDK_DEVICE_UUID = "device-uuid";
	private static final String SDK_TRACK_ID = "track-id";
	private static final String SDK_TIMESTAMP = "timestamp";
	private static final String SDK_VERSION = "sdk-version";

	private static SharedPreferences sh;
	private static final String SYS_NAME = "Android";

	/**
	 * 设置ttid
	 */
	public static String TTid(String taokeUrl, Context context) {
		String out = "";
		// A null or empty URL returns "". Otherwise ttid is joined with "&", so the URL is
		// expected to carry a query string already.
		if (taokeUrl != null && !taokeUrl.equals("")) {
			String appKey = "YOUR_TOP_APP_KEY";
			out = taokeUrl + "&ttid=400000_" + appKey + "@garreza_Android_" + GlobalConstant.getVerName(context);
		}
		return out;
	}

	/**
	 * 设置sid
	 */
	public static String Sid(String taokeUrl, Context context) {

		String out = "";
		String mobileToken = "";
		try {

			sh = context.getSharedPreferences("taobao_accessToken_forSid", Context.MODE_APPEND);
			// 获取保存的数据
			Long overTime = sh.getLong("sid_overTime", -1);
			String refreshToken = sh.getString("sid_refreshToken", "");
			mobileToken = sh.getString("sid_mobileToken", "");

			// 本地没有保存过期时间且用户已登录时，从服务端获取
			UserManager userManager = new UserManager();
			UserDO user = userManager.existsUser(context);
			if (overTime == -1 && user != null) {
				MobileGetUserSidRequest request = new MobileGetUserSidRequest();
				request.setUserId(user.getUserId());
				request.setToken(user.getToken());

				GarrezaDefaultClient client = new GarrezaDefaultClient();
				MobileGetUserSidResponse response = client.execute(request);
				UserSid userSid = response.getUserSid();
				// A refused request or a missing record leaves the sid unknown, as when signed out.
				if (userSid == null) {
					userSid = new UserSid();
				}
				overTime = userSid.getOvertime();
				refreshToken = userSid.getRefreshToken();
				mobileToken = userSid.getMobileToken();

				// Only a complete record that has not expired is cached. Otherwise nothing is
				// stored, and the next call asks the server again.
				if (overTime != null && refreshToken != null && mobileToken != null) {
					// 如果没有超时
					if (overTime > new Date().getTime()) {
						// 保存一下
						save(user.getUserId(), user.getToken(), overTime, refreshToken, mobileToken,false);
					}
				}
			}
			// 使用期限已超时则不使用mobileToken
			if (overTime == null || overTime == -1 || overTime <= new Date().getTime()) {
				mobileToken = "";
			}

			String TTIDUrl = taokeUrl;
			if (TTIDUrl != null && !TTIDUrl.equals("")) {
				if (mobileToken == null || mobileToken.equals("")) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					// The "t" prefix sets a device-id sid apart from a mobile token.
					TTIDUrl = TTIDUrl + "&sid=t" + tm.getDeviceId();
				} else {
					TTIDUrl = TTIDUrl + "&sid=" + mobileToken;
				}
				out = TTIDUrl;
			}
		} catch (Exception e) {
			// Any failure, such as an error from the server call, returns "" even for a non-empty
			// taokeUrl, because out is only set as the last step.
			Log.e("Sid", String.valueOf(e.getMessage()));
		}
		return out;
	}

	/**
	 * Builds the six SDK protocol values: system name and version, device id, track id, timestamp
	 * and SDK version.
	 */
	private static Map<String, String> getProtocolParams(Context context) {
		String retV = JNIUtils.getTrackId(context, "YOUR_TOP_APP_KEY","YOUR_TOP_APP_SECRET");
		// 结果为TrackId|Timestamp，用竖线分割
		String tmpTrackId = retV.substring(0, retV.indexOf("|"));
		String tmpTimestamp = retV.substring(retV.indexOf("|") + 1);
		Map<String, String> params = new HashMap<String, String>();
		params.put(SDK_CLIENT_SYSNAME, SYS_NAME);
		params.put(SDK_CLIENT_SYSVERSION, Build.VERSION.RELEASE);
		params.put(SDK_DEVICE_UUID, TOPUtils.getDeviceId(context));
		params.put(SDK_TRACK_ID, tmpTrackId);
		params.put(SDK_TIMESTAMP, tmpTimestamp);
		params.put(SDK_VERSION, JNIUtils.getSDKVersion());
		return params;
	}

	private static void save(Long userID, String token, Long overtime, String refreshToken,
			String mobileToken, Boolean isRefresh) {

		// overtime has two units. With isRefresh false it is stored as an absolute epoch
		// millisecond value. With true it is a lifetime in seconds stored as now + overtime ×
		// 1000, so 3600 becomes one hour from now.
		if (!isRefresh)
			sh.edit().putLong("sid_overTime", overtime).commit();
		sh.edit().putString("sid_refreshToken", refreshToken).commit();
		sh.edit().putString("sid_mobileToken", mobileToken).commit();
		if (isRefresh) {
			sh.edit().putLong("sid_overTime", new Date().getTime() + overtime * 1000).commit();
			
			MoblieUpdateSidRequest request = new MoblieUpdateSidRequest();
			request.setUserId(userID);
			request.setMobileToken(mobileToken);
			request.setRefreshToken(refreshToken);
			request.setExpiresIn(overtime.toString());
			request.setToken(token);
		}
	}

}
