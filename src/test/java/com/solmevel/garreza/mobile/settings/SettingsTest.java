/*
 * Exercises the settings area: the main settings screen and the pages it opens, the push switch,
 * the microblog sign-in, account editing and logout, and feedback. Each test signs in or prepares
 * the app through AppTestSupport before building a screen with the local open helper. It then acts
 * on views by id and checks the results in several places: started Intents, toasts,
 * SharedPreferences, and the local database managers. Some steps depend on background work, so
 * AppTestSupport.waitFor is polled instead of asserting at once. Two tests also talk to the live
 * server.
 */
package com.solmevel.garreza.mobile.settings;

import static com.solmevel.garreza.mobile.AppTestSupport.assertRefused;
import static com.solmevel.garreza.mobile.AppTestSupport.assertToast;
import static com.solmevel.garreza.mobile.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.BriefMerchant;
import com.garreza.api.domain.MyBriefCard;
import com.garreza.api.request.MobileLoginRequest;
import com.garreza.api.response.MobileLoginResponse;
import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.constant.GlobalConstant.GlobalSettings;
import com.solmevel.garreza.mobile.db.BriefCardManager;
import com.solmevel.garreza.mobile.db.MerchantBrandManager;
import com.solmevel.garreza.mobile.db.PersistentPicManager;
import com.solmevel.garreza.mobile.db.TmpPicManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.mainpage.TakedProfileActivity;
import com.solmevel.garreza.mobile.module.UserDO;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * setup runs the activity through its creation and resume lifecycle, so views and listeners
	 * exist before the test touches them.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Clicks the view and returns the class name of the screen it started. It throws a
	 * NullPointerException if the click started nothing.
	 */
	private static String opened(Activity from, int clicked) {
		from.findViewById(clicked).performClick();
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsShowsTheUserAndOpensEachPage() {
		UserDO user = AppTestSupport.signIn();
		AppTestSupport.startService();
		SettingsActivity settings = open(SettingsActivity.class);
		assertEquals(user.getNick(), ((TextView) settings.findViewById(R.id.settings_nick)).getText().toString());
		// The signed-in user has no shop account bound, so the bar shows the unbound text.
		assertEquals("未绑定", ((TextView) settings.findViewById(R.id.settings_taobao_account)).getText().toString());
		assertEquals(AccountEditActivity.class.getName(), opened(settings, R.id.settings_nick));
		assertEquals(FeedbackActivity.class.getName(), opened(settings, R.id.settings_feed_back));
		assertEquals(AboutActivity.class.getName(), opened(settings, R.id.settings_about));
		// The version check answers asynchronously, so the text is polled until it reports version
		// 1.1.
		settings.findViewById(R.id.settings_version_check).performClick();
		assertTrue(AppTestSupport.waitFor(() -> "发现新版本 1.1".equals(
				((TextView) settings.findViewById(R.id.setting_version_isnew)).getText().toString())));
		// A tiny 4×4 bitmap is enough to create one row in each picture table.
		Bitmap pic = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		new PersistentPicManager().insertPersistentPicDO("p1", pic, settings);
		new TmpPicManager().insertTmpPicDO("t1", pic, settings);
		// A single tap on clean must empty both the persistent and the temporary picture tables,
		// as the zero counts below confirm.
		settings.findViewById(R.id.setting_clean).performClick();
		assertToast("缓存已清除");
		assertEquals(0, new PersistentPicManager().getPicCount(settings));
		assertEquals(0, new TmpPicManager().getPicCount(settings));

		AboutActivity about = open(AboutActivity.class);
		// The About screen reports version 1.0, while the check above offered 1.1.
		assertEquals("版本 : 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		about.findViewById(R.id.goto_website).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The website button opens GlobalSettings.WEBSITE through a plain ACTION_VIEW Intent.
		assertEquals(GlobalSettings.WEBSITE, site.getDataString());
	}

	@Test
	public void pushSwitchTogglesTheFlagTheServiceReads() {
		AppTestSupport.app();
		AppTestSupport.startService();
		SettingsActivity settings = open(SettingsActivity.class);
		CheckBox push = settings.findViewById(R.id.settings_at_message);
		// The switch starts on, so the first click turns it off and the second turns it back on.
		assertTrue(push.isChecked());
		for (boolean on : new boolean[] { false, true }) {
			push.performClick();
			// The default passed is the opposite of the expected value, so a key that was never
			// written makes the check fail.
			assertEquals(on, settings.getSharedPreferences(GlobalConstant.PushMessageConstant.SP_PUSH_ISPUSH, Context.MODE_PRIVATE)
					.getBoolean(GlobalConstant.PushMessageConstant.SP_PUSH_ISPUSH_STARST, !on));
			assertEquals(on, push.isChecked());
			// The label follows the state, for example "消息推送：关" after the first click.
			assertEquals(on ? "消息推送：开" : "消息推送：关", push.getText().toString());
		}
	}

	@Test
	public void microblogSignInHandsItsTokenToSettings() throws Exception {
		AppTestSupport.app();
		SettingsActivity settings = open(SettingsActivity.class);
		settings.findViewById(R.id.settings_at_weibo).performClick();
		WeiboAuthActivity weibo = Robolectric.buildActivity(WeiboAuthActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		WebView web = weibo.findViewById(R.id.common_webview);
		// The auth screen first loads the server's /weibo/authorize page.
		assertEquals(GlobalConstant.SERVER + "/weibo/authorize", shadowOf(web).getLastLoadedUrl());
		// A page that keeps failing is reloaded once, not on every failure.
		for (int i = 0; i < 3; i++) {
			// The error code -2 is passed through unchanged; the client still reloads only once
			// for three failures.
			shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", GlobalConstant.SERVER + "/weibo/authorize");
		}
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// The callback carries its token, expiry and uid in the fragment. Intercepting it must
		// close the auth screen and give the token to settings.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://www.coupon-finder.example/callback#access_token=t0k&expires_in=86400&uid=7");

		assertTrue(weibo.isFinishing());
		// accessToken is a private field declared on BaseActivity, so it is read by reflection
		// from the settings instance, not from the auth screen.
		java.lang.reflect.Field token = BaseActivity.class.getDeclaredField("accessToken");
		token.setAccessible(true);
		assertTrue(((Oauth2AccessToken) token.get(settings)).isSessionValid());
		assertToast("新浪微博授权成功");
	}

	@Test
	public void accountEditSavesANewPasswordKeepingTheFullEmail() {
		UserDO user = AppTestSupport.signIn();
		AccountEditActivity edit = open(AccountEditActivity.class);
		// The mail field shows only the first 20 characters followed by "...". This needs the
		// signed-in mail to be longer than 20 characters, or substring throws.
		assertEquals(user.getMail().substring(0, 20) + "...", ((EditText) edit.findViewById(R.id.mail)).getText().toString());
		type(edit, R.id.password, "newpass1");
		type(edit, R.id.confirm_password, "newpass1");
		edit.findViewById(R.id.acccount_edit_save).performClick();

		assertToast("帐号信息更新成功");
		// The shortened display text is not saved back; the stored user keeps the full address.
		assertEquals(user.getMail(), new UserManager().existsUser(edit).getMail());
		// After saving, the password is left as an empty string, not removed.
		assertEquals("", edit.getSharedPreferences(GlobalSettings.SP_ACCOUNT, Context.MODE_PRIVATE)
				.getString(GlobalSettings.SP_PARAM_PASSWORD, null));
		MobileLoginRequest login = new MobileLoginRequest();
		login.setAccount(user.getMail());
		login.setPassword("newpass1");
		// Logging in to the live server with the new password proves the change reached the
		// server, not just the device.
		MobileLoginResponse r = new GarrezaDefaultClient().execute(login);
		assertTrue(r.isSuccess());
	}

	@Test
	public void accountEditRefusesEachEmptyOrInvalidField() {
		AppTestSupport.signIn();
		AccountEditActivity edit = open(AccountEditActivity.class);
		// Each row lists the values for the four fields in the order of the id array, and its last
		// element is the toast expected when save is refused.
		assertRefused(edit, R.id.acccount_edit_save, new int[] { R.id.nick, R.id.mail, R.id.password, R.id.confirm_password },
				new String[] { "", "a1@example.com", "", "", "昵称不能为空" },
				new String[] { "n", "", "", "", "邮箱不能为空" }, new String[] { "n", "a1-at-example", "", "", "邮箱不合法" },
				new String[] { "n", "a1@example.com", "secret", "", "请填入确认密码" },
				new String[] { "n", "a1@example.com", "secret", "secreT", "密码不一致哦" },
				new String[] { "n", "a1@example.com", "12345", "12345", "密码最好不要少于6位哟" });
	}

	@Test
	public void logoutClearsTheUserAndTheCaches() {
		AppTestSupport.signIn();
		// One liked card and one followed store are seeded so that logout has caches to clear.
		MyBriefCard card = new MyBriefCard();
		card.setCardId(4L);
		new BriefCardManager().insertMyBriefCards(Collections.singletonList(card),
				GlobalConstant.BriefCardType.MY_LIKED.getCode(), AppTestSupport.app());
		BriefMerchant store = new BriefMerchant();
		store.setMerchantId(1L);
		new MerchantBrandManager().insertMerchantBrands(AppTestSupport.app(), Collections.singletonList(store),
				GlobalConstant.BriefMerchantType.MY_AT.getCode());
		// The profile screen is opened beforehand to check that logout closes it along with the
		// edit screen.
		TakedProfileActivity profile = open(TakedProfileActivity.class);
		AccountEditActivity edit = open(AccountEditActivity.class);
		edit.findViewById(R.id.logout).performClick();

		// Logout removes the user, both caches and the kept password, and ends both screens.
		assertNull(new UserManager().existsUser(edit));
		assertNull(new BriefCardManager().getMyBriefCards(GlobalConstant.BriefCardType.MY_LIKED.getCode(), edit));
		assertNull(new MerchantBrandManager().getBriefMerchants(GlobalConstant.BriefMerchantType.MY_AT.getCode(), edit));
		assertEquals("", edit.getSharedPreferences(GlobalSettings.SP_ACCOUNT, Context.MODE_PRIVATE)
				.getString(GlobalSettings.SP_PARAM_PASSWORD, null));
		assertTrue(profile.isFinishing() && edit.isFinishing());
		// A second logout with nobody signed in is refused with a toast.
		open(AccountEditActivity.class).findViewById(R.id.logout).performClick();
		assertToast("你尚未登录");
	}

	@Test
	public void feedbackIsSentAndTheScreenCloses() {
		AppTestSupport.app();
		FeedbackActivity feedback = open(FeedbackActivity.class);
		// Sending with an empty body is refused, and the screen stays open.
		feedback.findViewById(R.id.feedback_send).performClick();
		assertToast("反馈内容不能为空");
		assertFalse(feedback.isFinishing());
		type(feedback, R.id.feedback, "more stores please");
		type(feedback, R.id.contact, "me@example.com");
		// Once a body and a contact are given, sending closes the screen and confirms with a
		// toast.
		feedback.findViewById(R.id.feedback_send).performClick();
		assertTrue(feedback.isFinishing());
		assertToast("反馈发送成功");
	}
}
