/*
 * Tests the free-postage list screen, reached from the coupon home's postage tab, reusing
 * CouponActivityTest's open and scrollToEnd helpers. One test follows the tab, pages through 12
 * cards and taps back to coupons. The other finds the banner's scroll thread through stack
 * inspection and checks that recreating the screen lets that thread end.
 */
package com.solmevel.garreza.mobile.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PostageActivityTest {

	@Test
	public void thePostageTabListsFreePostageCardsAndPagesOnAtTheEnd() {
		CouponActivity home = CouponActivityTest.open(CouponActivity.class);
		home.findViewById(R.id.free_postal_tab).performClick();
		Intent tab = shadowOf(home).getNextStartedActivity();
		assertEquals(PostageActivity.class.getName(), tab.getComponent().getClassName());

		// The intent the tab started is reused, so the screen is built exactly as the tab launched
		// it.
		PostageActivity postage = Robolectric.buildActivity(PostageActivity.class, tab).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> postage.briefCards.size() == 10 && postage.pageViews.size() == 3));
		// 12 postage cards in all: the second page holds the last two
		CouponActivityTest.scrollToEnd(postage, 12);
		// 12 cards at two a row make 6 rows, plus the header.
		assertEquals(1 + 6, postage.listView.getCount());

		postage.findViewById(R.id.coupon_card_tab).performClick();
		assertEquals(CouponActivity.class.getName(), shadowOf(postage).getNextStartedActivity().getComponent().getClassName());
	}

	/** Threads now running a banner's scroll task. */
	private static Set<Thread> bannerThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		// Scans every live thread's stack; a thread counts once any frame belongs to a nested
		// class named PageScrollTask.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().endsWith("$PageScrollTask")) {
					threads.add(t.getKey());
				}
			}
		}
		return threads;
	}

	@Test
	public void theBannersScrollThreadEndsWhenAConfigurationChangeDestroysTheScreen() {
		AppTestSupport.app();
		Set<Thread> mine = new HashSet<Thread>();
		// Banner threads already running from earlier screens are recorded first so they are
		// excluded from this screen's count.
		Set<Thread> others = bannerThreads();
		ActivityController<PostageActivity> postage = Robolectric.buildActivity(PostageActivity.class).setup();
		// mine accumulates across polls, so a thread seen once stays counted; exactly one new
		// thread must appear.
		assertTrue(AppTestSupport.waitFor(() -> {
			mine.addAll(bannerThreads());
			mine.removeAll(others);
			return mine.size() == 1;
		}));
		postage.recreate();
		// recreate destroys the old instance; the wait passes once the recorded thread has
		// stopped, whatever the new instance starts.
		assertTrue(AppTestSupport.waitFor(() -> !mine.iterator().next().isAlive()));
	}
}
