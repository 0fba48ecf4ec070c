/*
 * Common setup for the app's screens. onCreate reads whether the screen was opened from a
 * notification, creates and registers the IWXAPI share client, and gets the Weibo instance. The
 * options menu routes to settings, feedback or GarrezaApplication.closeApp. Subclasses must call
 * super.onCreate before using api, mWeibo or fromTicker, since these are only set there.
 * isCheckNew is static, so one value is shared by every screen for the life of the process.
 */
package com.solmevel.garreza.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.settings.FeedbackActivity;
import com.solmevel.garreza.mobile.settings.SettingsActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;

/**
 * Base of the app's screens: the application accessor, the share clients, the notification flag
 * and the options menu (settings, feedback, exit).
 */
public class BaseActivity extends Activity {

	/**
	 * The same id is passed to both createWXAPI and registerApp in onCreate.
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	/** Sina's OAuth redirect; WeiboAuthActivity catches pages on this host. */
	private static final String WEIBO_REDIRECT_URL = "http://www.coupon-finder.example/callback";

	/**
	 * Whether the screen was opened from a notification (the FROM_TICKER extra).
	 */
	protected boolean fromTicker = false;

	/**
	 * Whether to ask the server for a new version. Cleared once the server reports none, so later
	 * screens skip the check for the rest of the process.
	 */
	protected static boolean isCheckNew = true;

	/** 微信分享 */
	protected IWXAPI api;

	/** 新浪微博 */
	protected Weibo mWeibo;

	/**
	 * Never set in this class. SettingsActivity.passWeiboBundle fills its own copy; it is an
	 * instance field, so every other screen keeps null until it sets one itself.
	 */
	protected Oauth2AccessToken accessToken;

	/**
	 * Adds no content and leaves the window alone: subclasses request FEATURE_CUSTOM_TITLE after
	 * this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras returns null when the intent carries no extras, so a plain launch leaves
		// fromTicker false.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromTicker = extras.getBoolean(GlobalConstant.GlobalSettings.FROM_TICKER, false);
		}
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		mWeibo = Weibo.getInstance(WEIBO_APP_KEY, WEIBO_REDIRECT_URL);
	}

	public GarrezaApplication getGarrezaApplication() {
		return (GarrezaApplication) getApplication();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Every screen inflates the same menus resource, and returning true makes the menu show.
		getMenuInflater().inflate(R.menu.menus, menu);
		return true;
	}

	/**
	 * 设置 opens SettingsActivity, 反馈 opens FeedbackActivity, 退出 closes the app.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		} else if (id == R.id.menu_feedback) {
			startActivity(new Intent(this, FeedbackActivity.class));
			return true;
		} else if (id == R.id.menu_logout) {
			getGarrezaApplication().closeApp();
			return true;
		}
		// Ids not handled here go to the framework's default handling.
		return super.onOptionsItemSelected(item);
	}
}
