/*
 * Tests GarrezaService's two jobs: running the user refresh that a like queues, and the daily push
 * that shows each message as a notification at a random time within push hours. Push timing
 * depends on local time, so localHour swaps the default time zone, and restoreZone puts the saved
 * zone back after every test. The push schedule lives in its own SharedPreferences, which the
 * tests read and also rewrite to force a due time. Notifications are read through the shadow of
 * NotificationManager by id, and opens returns the intent a given notification launches.
 */
package com.solmevel.garreza.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garreza.api.domain.MyBriefCard;
import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.constant.GlobalConstant.PushMessageConstant;
import com.solmevel.garreza.mobile.constant.GlobalConstant.SharedParamKeys;
import com.solmevel.garreza.mobile.db.BriefCardManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.mainpage.CardDetailActivity;
import com.solmevel.garreza.mobile.mainpage.CouponActivity;
import com.solmevel.garreza.mobile.mainpage.StoreDetailActivityNew;
import com.solmevel.garreza.mobile.mainpage.TakedProfileActivity;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.settings.SettingsActivity;
import com.solmevel.garreza.mobile.widgets.FavTask;

import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GarrezaServiceTest {

	/**
	 * Saved when the test instance is created, so the zone changes made by localHour do not leak
	 * into later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** A time zone in which it is now the given hour, so the push hours hold whenever the test runs. */
	private static void localHour(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Picks the whole-hour UTC offset, from -12 to +11, that makes the local hour equal the
		// requested hour. For example, hour 12 at UTC hour 20 gives (12 - 20 + 36) % 24 - 12 = -8,
		// and 20 - 8 = 12. The +36 keeps the operand of % positive.
		int offset = (hour - utc.get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
		TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "test"));
	}

	private static SharedPreferences schedule() {
		return AppTestSupport.app().getSharedPreferences(PushMessageConstant.SP_PUSH_MESSAGE_NAME, Context.MODE_PRIVATE);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) AppTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Returns the intent saved in the notification's content PendingIntent, which is the screen
	 * that the notification with this id opens.
	 */
	private static Intent opens(int target) {
		return shadowOf(notifications().getNotification(target).contentIntent).getSavedIntent();
	}

	@Test
	public void aLikeQueuesAUserRefreshThatTheServiceRuns() {
		GarrezaApplication app = AppTestSupport.app();
		UserDO user = AppTestSupport.signIn();
		AppTestSupport.startService();
		MyBriefCard cached = new MyBriefCard();
		cached.setCardId(3L);
		// A cached liked-card list that the like must clear.
		new BriefCardManager().insertMyBriefCards(Collections.singletonList(cached),
				GlobalConstant.BriefCardType.MY_LIKED.getCode(), app);
		// Runs the like of card 7 on this thread. The user refresh it queues is left to the
		// running service.
		new FavTask(7L, user, app, app).run();

		// The like sets a refresh flag and drops the cached liked list, so the liked cards are
		// fetched again.
		assertTrue(app.getSharedPreferences(SharedParamKeys.COMMON_SP_NAME, Context.MODE_PRIVATE)
				.getBoolean(SharedParamKeys.COMMON_LIKED_NEED_REFRESH, false));
		assertEquals(null, new BriefCardManager().getMyBriefCards(GlobalConstant.BriefCardType.MY_LIKED.getCode(), app));
		// The service replaces the stored user (delete, then insert), so it may be missing for a moment,
		// and reloads the liked ids after it.
		assertTrue(AppTestSupport.waitFor(() -> {
			UserDO stored = new UserManager().existsUser(app);
			return stored != null && stored.getMyFavIds().contains(7L) && app.containLikedIds(7L);
		}));
	}

	/** With no screen alive the worker fetches the day's messages once its time has come. */
	@Test
	public void theWorkerShowsADailyNotificationPerMessage() {
		localHour(12);
		AppTestSupport.app();
		// A due time one minute in the past makes the push due the first time the service checks.
		schedule().edit().putLong(PushMessageConstant.SP_PUSH_MESSAGE_PARAM_RANDOM_PUSH_TIME, System.currentTimeMillis() - 60000).commit();
		// An earlier card push still holds its pending intent.
		PendingIntent.getActivity(AppTestSupport.app(), 0, new Intent(AppTestSupport.app(), CardDetailActivity.class).putExtra("cardId", 99L), 0);
		// A PendingIntent with request code 0 for card 99 already exists. Notification 4 opening
		// card 12 therefore shows the service does not reuse that intent's extras.
		AppTestSupport.startService();

		// Four messages, one notification each, with ids 1 to 4, and each opens a different
		// screen.
		assertTrue(AppTestSupport.waitFor(() -> notifications().size() == 4));
		assertEquals(CouponActivity.class.getName(), opens(1).getComponent().getClassName());
		assertEquals(TakedProfileActivity.class.getName(), opens(2).getComponent().getClassName());
		assertEquals(StoreDetailActivityNew.class.getName(), opens(3).getComponent().getClassName());
		assertEquals(3L, opens(3).getLongExtra("merchantId", 0));
		assertEquals(CardDetailActivity.class.getName(), opens(4).getComponent().getClassName());
		assertEquals(12L, opens(4).getLongExtra("cardId", 0));
		assertTrue(opens(4).getBooleanExtra(GlobalConstant.GlobalSettings.FROM_TICKER, false));
	}

	@Test
	public void theDailyScheduleFetchesOnceAtItsRandomTimeWithinPushHours() {
		localHour(12);
		AppTestSupport.app();
		// A live screen keeps the worker away, so only these calls fetch.
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		GarrezaService service = AppTestSupport.startService();

		// With no stored time, the first call only picks a time for today between 9 and 22 o'clock
		// and shows nothing.
		service.getPushMessages();
		long time = schedule().getLong(PushMessageConstant.SP_PUSH_MESSAGE_PARAM_RANDOM_PUSH_TIME, -1);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(time);
		assertTrue(service.isToday(at.getTime()));
		assertTrue(at.get(Calendar.HOUR_OF_DAY) >= 9 && at.get(Calendar.HOUR_OF_DAY) <= 22);
		assertEquals(0, notifications().size());

		// With the time forced due, a call at hour 23 is outside push hours and shows nothing. The
		// same call at hour 12 fetches the messages and shows four.
		schedule().edit().putLong(PushMessageConstant.SP_PUSH_MESSAGE_PARAM_RANDOM_PUSH_TIME, System.currentTimeMillis() - 60000).commit();
		localHour(23);
		service.getPushMessages();
		assertEquals(0, notifications().size());
		localHour(12);
		service.getPushMessages();
		assertEquals(4, notifications().size());

		((NotificationManager) AppTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// A later call on the same day shows nothing again, and by now a last update time has been
		// stored.
		service.getPushMessages();
		assertEquals(0, notifications().size());
		assertFalse(schedule().getLong(PushMessageConstant.SP_PUSH_MESSAGE_PARAM_LAST_UPDATE_TIME, -1) < 0);
		assertFalse(screen.isFinishing());
	}
}
