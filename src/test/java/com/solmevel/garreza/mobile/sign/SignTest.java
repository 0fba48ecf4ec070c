/*
 * Covers signing up, signing in, password recovery and shop-account sign-in, all checked through
 * what ends up in the local user table. stored reads that table, so each test compares against the
 * one user row the app keeps. Successful flows start a background worker, so
 * AppTestSupport.waitForNext and waitFor are polled until the next screen starts and the sign
 * screen finishes. Invalid input is driven through assertRefused, whose rows give the field values
 * in id order followed by the expected toast.
 */
package com.solmevel.garreza.mobile.sign;

import static com.solmevel.garreza.mobile.AppTestSupport.assertRefused;
import static com.solmevel.garreza.mobile.AppTestSupport.assertToast;
import static com.solmevel.garreza.mobile.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant.GlobalSettings;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.mainpage.TakedProfileActivity;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.settings.SettingsActivity;
import com.solmevel.garreza.mobile.settings.TbAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignTest {

	/**
	 * Returns the single user row the app keeps, or null when nobody is stored.
	 */
	private static UserDO stored() {
		return new UserManager().existsUser(AppTestSupport.app());
	}

	@Test
	public void signUpFromTheSignInTabStoresTheNewUser() {
		AppTestSupport.app();
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		signin.findViewById(R.id.signup_tab).performClick();
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
				shadowOf(signin).getNextStartedActivity()).setup().get();
		// The nanoTime suffix gives a nick and mail the server has not seen, so sign-up can
		// succeed on every run.
		String nick = "up" + System.nanoTime();
		type(signup, R.id.mail, nick + "@example.com");
		type(signup, R.id.nick, nick);
		type(signup, R.id.password, "secret9");
		type(signup, R.id.confirm_password, "secret9");
		signup.findViewById(R.id.signup).performClick();

		assertEquals(TakedProfileActivity.class.getName(), AppTestSupport.waitForNext(signup).getComponent().getClassName());
		assertEquals(nick, stored().getNick());
		assertTrue(stored().isRegister());
		// The password is not kept on the device.
		assertEquals("", signup.getSharedPreferences(GlobalSettings.SP_ACCOUNT, Context.MODE_PRIVATE)
				.getString(GlobalSettings.SP_PARAM_PASSWORD, null));
		// The worker closes the sign screens after it opens the next one.
		assertTrue(AppTestSupport.waitFor(signup::isFinishing));
	}

	@Test
	public void signUpRefusesEachEmptyOrInvalidFieldAndTheMismatch() {
		AppTestSupport.app();
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		assertRefused(signup, R.id.signup, new int[] { R.id.mail, R.id.nick, R.id.password, R.id.confirm_password },
				new String[] { "", "n", "secret", "secret", "邮箱不能为空" },
				new String[] { "no-at-sign", "n", "secret", "secret", "邮箱格式不合法" },
				new String[] { "a1@example.com", " ", "secret", "secret", "用户名不能为空" },
				new String[] { "a1@example.com", "n", "", "secret", "密码不能为空" },
				new String[] { "a1@example.com", "n", "secret", "", "请填入确认密码" },
				new String[] { "a1@example.com", "n", "secret", "secret2", "密码不一致哦" });
		// None of the refusals left a user row behind.
		assertNull(stored());
	}

	@Test
	public void signInWithNickOrEmailStoresTheUserAndOpensTheForwardScreen() {
		UserDO user = AppTestSupport.signIn();
		// Only the local row is removed, so the account still exists on the server while the app
		// counts as signed out.
		new UserManager().deleteAllUser(AppTestSupport.app());
		// The same account is signed into twice, once by nick and once by mail.
		for (String account : new String[] { user.getNick(), user.getMail() }) {
			Intent intent = new Intent(AppTestSupport.app(), SigninActivity.class)
					.putExtra(GlobalSettings.SIGNIN_FORWARD_ACTIVITY, SettingsActivity.class);
			SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
			type(signin, R.id.nick_or_mail, account);
			// The test relies on the account that AppTestSupport.signIn registered having the
			// password "secret1".
			type(signin, R.id.password, "secret1");
			signin.findViewById(R.id.signin_btn).performClick();

			assertEquals(SettingsActivity.class.getName(), AppTestSupport.waitForNext(signin).getComponent().getClassName());
			assertEquals(user.getUserId(), stored().getUserId());
			assertEquals("", signin.getSharedPreferences(GlobalSettings.SP_ACCOUNT, Context.MODE_PRIVATE)
					.getString(GlobalSettings.SP_PARAM_PASSWORD, null));
			assertTrue(AppTestSupport.waitFor(signin::isFinishing));
			// The row is cleared again so the next pass starts signed out.
			new UserManager().deleteAllUser(AppTestSupport.app());
		}
	}

	@Test
	public void signInRefusesEmptyFieldsAShortPasswordAndAWrongOne() {
		UserDO user = AppTestSupport.signIn();
		new UserManager().deleteAllUser(AppTestSupport.app());
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		// A password of one space is refused as empty, and "12345 " is six characters yet is
		// refused as short, so both checks look at the trimmed value.
		assertRefused(signin, R.id.signin_btn, new int[] { R.id.nick_or_mail, R.id.password },
				new String[] { "", "secret1", "用户名或邮箱不能为空" }, new String[] { user.getNick(), " ", "密码不能为空" },
				new String[] { user.getNick(), "12345 ", "密码最好不能少于6位哟" },
				new String[] { user.getNick(), "wrong-one", "帐户与密码不符" });
		assertNull(stored());
		// No refusal, not even the wrong password, started a screen.
		assertNull(shadowOf(signin).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSendsTheMailFromTheDialog() {
		UserDO user = AppTestSupport.signIn();
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		signin.findViewById(R.id.forget_password_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each case pairs the typed mail with the toast expected when confirm is tapped.
		String[][] cases = { { "", "邮箱不能为空" }, { "nobody", "邮箱不合法" }, { "nobody@example.com", "邮箱未注册" } };
		for (String[] c : cases) {
			((EditText) dialog.findViewById(R.id.mail)).setText(c[0]);
			dialog.findViewById(R.id.confirm).performClick();
			assertToast(c[1]);
		}
		// By the end of the refusals the dialog is no longer showing, so it is opened again for
		// the valid mail.
		assertFalse(dialog.isShowing());
		signin.findViewById(R.id.forget_password_btn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mail)).setText(user.getMail());
		// The toast count is taken before confirming so that later toasts can be detected.
		int toasts = ShadowToast.shownToastCount();
		dialog.findViewById(R.id.confirm).performClick();
		assertFalse(dialog.isShowing());
		// Waits about a second (the condition only turns true once the time has passed) to let any
		// background reply post a toast.
		long end = System.currentTimeMillis() + 1000;
		AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
		// A valid mail closes the dialog and, within that wait, produces no toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void shopAccountPageSignsInWithOpenLoginWhenNobodyIsSignedIn() {
		AppTestSupport.app();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With nobody signed in, the shop-account bar opens TbAuthActivity on
		// GlobalSettings.TB_AUTH_URL.
		settings.findViewById(R.id.settings_taobao_account_bar).performClick();
		Intent auth = shadowOf(settings).getNextStartedActivity();
		TbAuthActivity tb = Robolectric.buildActivity(TbAuthActivity.class, auth).setup().get();
		WebView web = tb.findViewById(R.id.common_webview);
		assertEquals(GlobalSettings.TB_AUTH_URL, shadowOf(web).getLastLoadedUrl());

		// The user id is nanoTime modulo 10^9, which gives a fresh value of at most nine digits.
		// The percent-encoded nick must come back decoded as "小店".
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "com.solmevel.garreza.mobile://sign.SigninActivity"
				+ "#taobao_user_id=" + System.nanoTime() % 1000000000L + "&taobao_user_nick=%E5%B0%8F%E5%BA%97&expires_in=86400&mobile_token=m1&refresh_token=r1");
		// Intercepting the callback ends the auth screen and hands the callback to SigninActivity.
		assertTrue(tb.isFinishing());
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class,
				shadowOf(tb).getNextStartedActivity()).setup().get();

		assertEquals(TakedProfileActivity.class.getName(), AppTestSupport.waitForNext(signin).getComponent().getClassName());
		assertEquals("小店", stored().getTbNick());
		assertTrue(stored().isTaobaoBound());
	}

	@Test
	public void shopAccountCallbackBindsTheSignedInUser() {
		UserDO user = AppTestSupport.signIn();
		// The shop id is the user id followed by 777; for user id 12 this gives taobao_user_id
		// 12777 and nick shop12.
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("com.solmevel.garreza.mobile://sign.SigninActivity"
				+ "#taobao_user_id=" + user.getUserId() + "777&taobao_user_nick=shop" + user.getUserId()));
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, callback).setup().get();

		// With a user already signed in, the callback binds the shop account to that user instead
		// of creating one, then moves on to the card detail screen.
		assertEquals("com.solmevel.garreza.mobile.mainpage.CardDetailActivity",
				AppTestSupport.waitForNext(signin).getComponent().getClassName());
		assertToast("淘宝帐号绑定成功");
		assertEquals(user.getUserId(), stored().getUserId());
		assertEquals("shop" + user.getUserId(), stored().getTbNick());
		assertTrue(stored().isTaobaoBound());
	}
}
