/*
 * Gathers the steps the Robolectric tests share: starting the backend before the application is
 * used, creating GarrezaService from the start request the application recorded, polling for
 * conditions that worker threads make true, and registering a fresh signed-in user. Most helpers
 * call app() first, so StubServer.start() has run before any screen or request needs the backend.
 * waitFor underlies every waiting helper: it drives the main looper in 50 ms steps for up to 15
 * seconds. assertRefused chains type, a click and assertToast for each validation case.
 */
package com.solmevel.garreza.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.request.MobileGetUserAccountRequest;
import com.garreza.api.request.MobileRegisterRequest;
import com.garreza.api.response.MobileGetUserAccountResponse;
import com.garreza.api.response.MobileRegisterResponse;
import com.solmevel.garreza.mobile.core.GarrezaService;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import garreza.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the app's Robolectric tests: the backend, the service, waiting, a user. */
public final class AppTestSupport {
	/**
	 * Counts sign-ins in this JVM, so two nicks that share the same time remainder still differ.
	 */
	private static int users;

	private AppTestSupport() {
	}

	public static GarrezaApplication app() {
		StubServer.start();
		return (GarrezaApplication) RuntimeEnvironment.getApplication();
	}

	/** Robolectric records the application's startService; the host creates the service here. */
	public static GarrezaService startService() {
		// getNextStartedService consumes the recorded intent, so each started service can be built
		// from it only once.
		Intent started = shadowOf(app()).getNextStartedService();
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
		// when starting the service.
		return Robolectric.buildService(GarrezaService.class, started).create().startCommand(0, 1).get();
	}

	/** Runs the main looper until the condition holds (background threads do the real work). */
	public static boolean waitFor(BooleanSupplier condition) {
		// The deadline is 15 seconds. On timeout the method returns false, which is why callers
		// wrap it in assertTrue.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Advances the main looper by 50 ms, running the messages that workers posted back,
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// Gives worker threads real time to progress, since idling the looper only runs
				// the main thread.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		return false;
	}

	/** Waits until the screen has started its next activity (often from a worker thread) and returns its intent. */
	public static Intent waitForNext(Activity screen) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns. Storing it in the one-element
		// array lets the lambda hand back the very intent it tested.
		assertTrue(waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
		return next[0];
	}

	/** Registers a fresh user on the backend and stores it as the app's signed-in user. */
	public static UserDO signIn() {
		app();
		// For example, a time remainder of 123456789 on the third sign-in gives "t123456789_3".
		// The counter keeps nicks unique within a run, and the time part keeps them unique across
		// runs.
		String nick = "t" + System.nanoTime() % 1000000000L + "_" + (++users);
		MobileRegisterRequest register = new MobileRegisterRequest();
		register.setNick(nick);
		register.setEmail(nick + "@example.com");
		register.setPassword("secret1");
		// Registration returns the id and token. The account query that follows supplies the nick
		// and email as the server stored them.
		MobileRegisterResponse r = new GarrezaDefaultClient().execute(register);
		MobileGetUserAccountRequest account = new MobileGetUserAccountRequest();
		account.setUserId(r.getId());
		account.setToken(r.getToken());
		MobileGetUserAccountResponse a = new GarrezaDefaultClient().execute(account);
		UserDO user = new UserDO();
		user.setUserId(r.getId());
		user.setToken(r.getToken());
		user.setNick(a.getNick());
		user.setMail(a.getEmail());
		user.setRegister(true);
		// Storing the record makes this user the app's signed-in user, and reloadMyCardIds then
		// refreshes the app's card ids from that user.
		new UserManager().insertUserRecord(user, app());
		app().reloadMyCardIds();
		return user;
	}

	public static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Waits (the check may run on a worker thread) until the latest toast shows the text. */
	public static void assertToast(String text) {
		assertTrue(text, waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Each case types its values into the fields, clicks the button and expects its last value as the toast. */
	public static void assertRefused(Activity screen, int button, int[] fields, String[]... cases) {
		// Each case must hold one more entry than fields. For example, fields {a, b} with the case
		// {"", "x", "msg"} types "" into a and "x" into b, then expects the toast "msg".
		for (String[] c : cases) {
			for (int i = 0; i < fields.length; i++) {
				type(screen, fields[i], c[i]);
			}
			screen.findViewById(button).performClick();
			assertToast(c[fields.length]);
		}
	}
}
