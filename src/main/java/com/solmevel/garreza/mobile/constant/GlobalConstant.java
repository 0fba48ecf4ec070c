/*
 * Groups the app's constants by use into nested classes: settings and intent-extra keys,
 * preference file names and keys, push intervals, page sizes, database table names, handler codes,
 * download addresses, and the pattern that picks card and merchant links out of WebView URLs.
 * Every server address is built from SERVER when the class loads, so garreza.server must be set
 * before the class is first used for it to take effect. getVerName reads the installed package's
 * version name.
 */
package com.solmevel.garreza.mobile.constant;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Constants shared by the client library and the app: settings keys, page sizes, database
 * names and the server addresses.
 */
public class GlobalConstant {

	/**
	 * host:port of the backend, from the system property garreza.server; the default is this
	 * machine's loopback.
	 */
	public static final String SERVER = "http://" + System.getProperty("garreza.server", "127.0.0.1:8360");

	/**
	 * The installed versionName, or "" when the package is not found.
	 */
	public static String getVerName(Context context) {
		try {
			// Flag 0 asks for no extra package data; only versionName is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static class GlobalSettings {
		public static final long DEAMON_PROCESS_SLEEP_INTERVAL_WHEN_APP_RUNING = 1000L;
		public static final long DEAMON_PROCESS_SLEEP_INTERVAL_WHEN_APP_STOP = 2000L;
		/** The shop-account sign-in page; starters put it under its own text as the key. */
		public static final String TB_AUTH_URL = SERVER + "/tb/authorize";
		public static final int HOT_ITEM_TITLE_LEN = 14;
		public static final String FORCE_UPDATE_CARD_DETAIL = "force_update_card_detail";
		/**
		 * SIGNIN_FORWARD_ACTIVITY and SIGN_BIND_FORWARD_ACTIVITY carry a Class as a Serializable,
		 * as SettingsActivity puts them.
		 */
		public static final String SIGNIN_FORWARD_ACTIVITY = "signin_forward_activity";
		public static final String SIGN_BIND_FORWARD_ACTIVITY = "sign_bind_forward_activity";
		/**
		 * SP_ACCOUNT names a preference file, and SP_PARAM_PASSWORD is a key inside it.
		 */
		public static final String SP_ACCOUNT = "garreza_account";
		public static final String SP_PARAM_PASSWORD = "password";
		/**
		 * Extra read by BaseActivity.onCreate to set fromTicker.
		 */
		public static final String FROM_TICKER = "from_ticker";
		public static final String TICKER_ID = "ticker_id";
		public static final int POSTAGE_LIST_VIEW_MAX_MERCHANT_NAME_LENGTH = 8;
		public static final int STORE_DETAIL_MAX_DESC_COUNT = 60;
		public static final String LOINGED_NEED_FORWARD = "logined_need_forward";
		public static final String WEBSITE = SERVER + "/";
		public static final String SIGN_TB_NEED_CALLBACK = "sign_tb_need_callback";
		public static final String SIGN_TB_CALLBACK_ACCESSTOKEN = "sign_tb_callback_accesstoken";
		public static final int AVATAR_WIDTH = 200;
	}

	public static class SharedParamKeys {
		/**
		 * Name of the preference file; the three keys below live inside it.
		 */
		public static final String COMMON_SP_NAME = "garreza_common";
		public static final String COMMON_LIKED_NEED_REFRESH = "liked_need_refresh";
		public static final String COMMON_TAKED_NEED_REFRESH = "taked_need_refresh";
		public static final String COMMON_MYAT_NEED_REFRESH = "myat_need_refresh";
	}

	public static class PushMessageConstant {
		/**
		 * SP_PUSH_ISPUSH names the preference file and SP_PUSH_ISPUSH_STARST the key in it.
		 * SettingsActivity reads that key with true as the default, so push shows as on until it
		 * is turned off.
		 */
		public static final String SP_PUSH_ISPUSH = "garreza_push";
		public static final String SP_PUSH_ISPUSH_STARST = "is_push";
		/**
		 * A separate preference file from the switch above, holding the two keys below.
		 */
		public static final String SP_PUSH_MESSAGE_NAME = "garreza_push_message";
		public static final String SP_PUSH_MESSAGE_PARAM_LAST_UPDATE_TIME = "last_update_time";
		public static final String SP_PUSH_MESSAGE_PARAM_RANDOM_PUSH_TIME = "random_push_time";
	}

	public static class REQUEST_URL {
		public static final String DATA_CLIENT = SERVER + "/router";
	}

	public enum BriefCardType {
		/**
		 * The codes are not consecutive (1, 3, 10, 11), so use getCode and not ordinal() wherever
		 * the code is needed.
		 */
		COUPON(1), POSTAGE(3), MY_TAKED(10), MY_LIKED(11);
		private int code;
		BriefCardType(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}
	}

	public enum BriefMerchantType {
		/**
		 * getCode gives 1 and 2, while ordinal() gives 0 and 1.
		 */
		BRAND_WALL(1), MY_AT(2);
		private int code;
		BriefMerchantType(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}
	}

	public static class PAGE_SIZE {
		public static final long COUPON_LIST_PAGE_SIZE = 10;
		public static final long POSTAGE_LIST_PAGE_SIZE = 10;
		public static final long MYAT_PAGE_SIZE = 12;
		public static final long HOT_ITEM_PAGE_SIZE = 10;
		public static final long RECOMMAND_CARD_PAGE_SIZE = 4;
		public static final long TAKED_CARD_SIZE = 10;
		public static final long LIKE_CARD_SIZE = 10;
		public static final long SEARCH_RESULT_CARD_SIZE = 20;
		public static final long SEARCH_RESULT_MERCHANT_SEIZE = 9;
		public static final long ACTIVITY_SIZE = 5;
	}

	public static class DB_VALUES {
		public static final String DB_NAME = "garreza.db";
		public static final int DB_VERSION = 1;
		public static final String TABLE_USER = "user";
		public static final String TABLE_PERSISTENT_PIC = "persistent_pic";
		public static final String TABLE_TMP_PIC = "tmp_pic";
		public static final String TABLE_BREF_CARD = "brief_card";
		public static final String TABLE_MY_BREF_CARD = "my_brief_card";
		public static final String TABLE_MERCHANT_BRAND = "merchant_brand";
		public static final String TABLE_MERCHANT = "merchant";
		public static final String TABLE_CARD_DETAIL = "card_detail";
		public static final String TABLE_CARD_CATEGORY = "card_category";
		public static final String TABLE_ACITITY = "activity";
	}

	public static class HandlerAction {
		/**
		 * The what code for handler messages that ask for a toast.
		 */
		public static final int HAND_ACTION_SHOW_TOAST = 100;
	}

	public static class updateFile {
		/**
		 * Full address of the APK; UPDATE_SERVER below is the folder that contains it.
		 */
		public static final String DOWLAND_ANDROID = SERVER + "/download/garreza.apk";
		public static final String UPDATE_APKNAME = "garreza_";
		public static final String GARREZA_LOGO = SERVER + "/pic/garreza_logo.png";
		public static final String UPDATE_SERVER = SERVER + "/download";
	}

	public static class WEBVIEW_URL_INTERCEPTOR_PREFIX {
		/** group(2) names the kind (merchant or card) and group(5) the id. */
		public static final String ADDRESS = "^(https?://[^/]+)/(merchant|card)(/detail)?(\\?id=|/)(\\d+)";
	}
}
