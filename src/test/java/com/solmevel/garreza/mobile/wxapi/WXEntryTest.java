/*
 * Checks that the messaging app's callback screen immediately sends the user back to the coupon
 * list and closes itself.
 */
package com.solmevel.garreza.mobile.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.mainpage.CouponActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryTest {

	@Test
	public void theMessagingAppsCallbackReturnsToTheCouponList() {
		AppTestSupport.app();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// The screen starts CouponActivity during setup, with no click needed.
		assertEquals(CouponActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		// The entry screen finishes itself, so it does not stay on the back stack.
		assertTrue(entry.isFinishing());
	}
}
