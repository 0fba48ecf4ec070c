/*
 * Follows a first start of the app from the welcome screen to the coupon list. The welcome screen
 * finishes and hands off to the guide, while the application loads categories and hot brands and
 * writes them to the database. The guide's pages advance by a swipe and by taps, and a tap on the
 * last page opens the coupon list. A second welcome then goes straight to the coupon list, so the
 * two halves must run in this order within one test.
 */
package com.solmevel.garreza.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.CategoryManager;
import com.solmevel.garreza.mobile.db.MerchantBrandManager;
import com.solmevel.garreza.mobile.landing.GuideActivity;
import com.solmevel.garreza.mobile.landing.WelcomeActivity;
import com.solmevel.garreza.mobile.mainpage.CouponActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Waits until the welcome screen finishes by itself, then returns the activity intent it
	 * started.
	 */
	private static Intent welcome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> welcome.isFinishing()));
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstRunFadesIntoTheGuide() {
		GarrezaApplication app = AppTestSupport.app();
		Intent next = welcome();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppTestSupport.waitFor(() -> app.getCategories() != null && !app.getCategories().isEmpty()
				&& app.getHotBrands() != null && !app.getHotBrands().isEmpty()));
		// The database counts must equal the application's list sizes, which shows both lists were
		// stored in full and not just loaded into memory.
		assertTrue(AppTestSupport.waitFor(() -> new CategoryManager().getCategories(app).size() == app.getCategories().size()
				&& new MerchantBrandManager().getBriefMerchants(GlobalConstant.BriefMerchantType.BRAND_WALL.getCode(), app).size() == app.getHotBrands().size()));

		// a swipe and a tap move on; a tap on the last page leaves for the coupon list
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_pages);
		// A drag of 60% of the page width to the left goes past halfway, so the pager is expected
		// to settle on page 1.
		assertTrue(pages.beginFakeDrag());
		pages.fakeDragBy(-pages.getWidth() * 0.6f);
		pages.endFakeDrag();
		assertEquals(1, pages.getCurrentItem());
		// While pages remain, a tap advances one page; on the third and last page the same tap
		// finishes the guide instead.
		pages.getChildAt(0).performClick();
		assertEquals(2, pages.getCurrentItem());
		assertFalse(guide.isFinishing());
		pages.getChildAt(0).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(CouponActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// later runs skip the guide
		assertEquals(CouponActivity.class.getName(), welcome().getComponent().getClassName());
	}
}
