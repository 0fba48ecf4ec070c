/*
 * Drives the coupon home screen under Robolectric and checks several behaviours: two-card paging,
 * the category and order filters, the offline copy of the first page and banner, the bottom tabs,
 * the exit confirmation and the update offer. The static helpers open and scrollToEnd are also
 * used by PostageActivityTest. open builds any HomeActivity subclass and blocks until its first
 * page, banner pages and update dialog exist. scrollToEnd makes a scroll end on the last row so
 * the screen fetches its next page. The tests read the screen's package-visible fields, such as
 * briefCards, pageViews, listView and loading, directly instead of going through the views.
 */
package com.solmevel.garreza.mobile.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.ActivityManager;
import com.solmevel.garreza.mobile.db.BriefCardManager;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.Category;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

	/** Opens the home list and waits for its first page, its banner and the update offer. */
	static <T extends HomeActivity> T open(Class<T> screen) {
		// Prepares the application through AppTestSupport before the screen is created, as the
		// tests in these files do first; its return value is not needed here.
		AppTestSupport.app();
		T home = Robolectric.buildActivity(screen).setup().get();
		// All three must hold at once: at least one card, at least one banner page, and the latest
		// dialog being an AlertDialog. Later calls to ShadowDialog.getLatestDialog therefore see
		// the update offer until a newer dialog appears.
		assertTrue(AppTestSupport.waitFor(() -> home.briefCards.size() > 0 && home.pageViews.size() > 0
				&& ShadowDialog.getLatestDialog() instanceof AlertDialog));
		return home;
	}

	/** Brings the last row into view and ends the scroll there, as a fling to the bottom does. */
	static void scrollToEnd(HomeActivity home, int expectedCards) {
		ListView list = home.listView;
		// count - 1 is the last adapter position including the header row, so with a header and 5
		// rows it selects position 5.
		list.setSelection(list.getCount() - 1);
		// Idling the main looper lets the selection take effect before the scroll listener is
		// asked to react to it.
		shadowOf(Looper.getMainLooper()).idle();
		// No real fling happens, so the screen's own listener is fetched from the shadow and
		// handed SCROLL_STATE_IDLE directly; that listener decides whether the end is reached and
		// a page should load.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// expectedCards is the running total after the load, for example 20 and then 25. Waiting
		// on !loading as well makes sure the load has ended, not only that the list grew.
		assertTrue(AppTestSupport.waitFor(() -> !home.loading && home.briefCards.size() == expectedCards));
	}

	/**
	 * True when the last adapter row is the screen's own noData view, meaning the list ends with
	 * the no-data footer instead of a card row.
	 */
	private static boolean endsWithNoData(HomeActivity home) {
		ListView list = home.listView;
		return list.getAdapter().getView(list.getCount() - 1, null, list) == home.noData;
	}

	/**
	 * Clicks the options view to open its dialog, then clicks the category_name view of the given
	 * row of that dialog's category_listview. The row is built fresh through getView, so its
	 * listener is reached without the dialog list being laid out.
	 */
	private static void choose(CouponActivity home, int options, int row) {
		home.findViewById(options).performClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.category_listview);
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.category_name).performClick();
	}

	@Test
	public void listShowsTwoCardsARowUnderTheBannerAndPagesOnAtTheEnd() {
		CouponActivity home = open(CouponActivity.class);
		// The first page holds COUPON_LIST_PAGE_SIZE cards; with two cards a row, 5 rows means
		// that page size is 10 here.
		assertEquals(GlobalConstant.PAGE_SIZE.COUPON_LIST_PAGE_SIZE, home.briefCards.size());
		// header + 5 rows of two
		assertEquals(1 + 5, home.listView.getCount());
		View row = home.listView.getAdapter().getView(1, null, home.listView);
		// Denomination is shown divided by 100 with integer division, so a value of 5000 shows as
		// "50".
		assertEquals("" + home.briefCards.get(0).getDenomination() / 100, ((TextView) row.findViewById(R.id.denomination1)).getText().toString());
		assertEquals("" + home.briefCards.get(1).getDenomination() / 100, ((TextView) row.findViewById(R.id.denomination2)).getText().toString());
		assertEquals(3, home.pageViews.size());
		// One child in redundentHeader shows the banner header is added only once.
		assertEquals(1, home.redundentHeader.getChildCount());
		// The list grows 10 to 20 to 25; 25 cards make 12 full rows and one single, which with the
		// header gives the 14 checked below.
		scrollToEnd(home, 20);
		scrollToEnd(home, 25);
		assertEquals(1 + 13, home.listView.getCount());
	}

	@Test
	public void categoryAndOrderReloadTheListAndTheNoDataFooterGoesWithNewResults() {
		// Saved in this order, the categories become rows 0 and 1 of the category dialog, so row 0
		// picks gone and row 1 picks beauty.
		Category gone = new Category();
		gone.setCategoryId(99L);
		gone.setCategoryName("gone");
		Category beauty = new Category();
		beauty.setCategoryId(2L);
		beauty.setCategoryName("beauty");
		List<Category> categories = new ArrayList<Category>();
		categories.add(gone);
		categories.add(beauty);
		AppTestSupport.app().saveCategories(categories);
		CouponActivity home = open(CouponActivity.class);
		// allCategories fills asynchronously from what was saved, so the dialog is opened only
		// after both entries are there.
		assertTrue(AppTestSupport.waitFor(() -> home.allCategories.size() == 2));

		// a category the server no longer knows: nothing to show, the "no data" footer and the error
		choose(home, R.id.category_options, 0);
		assertTrue(AppTestSupport.waitFor(() -> endsWithNoData(home)));
		assertTrue(home.briefCards.isEmpty());
		// Only checks that some toast was shown, not its text.
		assertTrue(ShadowToast.getTextOfLatestToast() != null);

		choose(home, R.id.category_options, 1);
		assertTrue(AppTestSupport.waitFor(() -> !home.loading && home.briefCards.size() == 7));
		// Once a category returns results, the no-data footer must no longer end the list.
		assertFalse(endsWithNoData(home));
		// The options view's label becomes the chosen category's name.
		assertEquals("beauty", ((TextView) home.findViewById(R.id.category_options)).getText().toString());

		// face value, highest first, within the chosen category
		choose(home, R.id.order_options, 2);
		// A size of 7 again shows the category filter is kept when the order changes; the loop
		// allows equal neighbours.
		assertTrue(AppTestSupport.waitFor(() -> home.briefCards.size() == 7));
		for (int i = 1; i < home.briefCards.size(); i++) {
			assertTrue(home.briefCards.get(i - 1).getDenomination() >= home.briefCards.get(i).getDenomination());
		}
	}

	@Test
	public void theFirstPageAndOneCopyOfTheBannerAreKeptForOffline() {
		// The first open fills the local store. The second screen's cards are then compared, in
		// order and by id, with what BriefCardManager holds for the COUPON type.
		open(CouponActivity.class);
		CouponActivity again = open(CouponActivity.class);
		List<BriefCard> cached = new BriefCardManager().getBriefCards(GlobalConstant.BriefCardType.COUPON.getCode(), again);
		assertEquals(again.briefCards.size(), cached.size());
		for (int i = 0; i < cached.size(); i++) {
			assertEquals(again.briefCards.get(i).getCardId(), cached.get(i).getCardId());
		}
		// Three stored banner activities after two opens shows the banner is kept as one copy, not
		// appended on each load.
		assertEquals(3, new ActivityManager().getActivities(again).size());
	}

	@Test
	public void theBottomTabsMoveOnAndBackAsksThenClosesTheApp() {
		CouponActivity home = open(CouponActivity.class);
		// tabs and screens are parallel arrays: a click on each tab must start the class at the
		// same index, and the home tab starts CouponActivity again.
		int[] tabs = { R.id.brandwall_tab, R.id.home_tab, R.id.profile_tab };
		Class<?>[] screens = { BrandWallActivityNew.class, CouponActivity.class, TakedProfileActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// A second screen is opened so the exit confirmation can be shown to finish other open
		// screens as well.
		PostageActivity postage = Robolectric.buildActivity(PostageActivity.class).setup().get();

		// Back shows a question instead of finishing, and the screen stays alive until the
		// positive button is clicked.
		home.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否退出应用？", shadowOf(ask).getMessage().toString());
		assertFalse(home.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the finish work queued by the button before both screens are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing() && postage.isFinishing());
	}

	@Test
	public void aNewerVersionOnTheServerOffersTheUpdate() {
		// Set before the screen opens, so the update offer and its download see mounted external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CouponActivity home = open(CouponActivity.class);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		String message = shadowOf((AlertDialog) offer).getMessage().toString();
		// The message must contain both 1.0 and 1.1; passing message as the assertion text prints
		// it if the check fails.
		assertTrue(message, message.contains("1.0") && message.contains("1.1"));
		// 更新 downloads the package from the backend and hands it to the installer.
		((AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// waitForNext blocks until the screen starts another activity, here the installer intent.
		Intent install = AppTestSupport.waitForNext(home);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("garreza_1.1.apk", apk.getName());
		// A non-zero length shows the package bytes were actually written, not only that a file
		// was created.
		assertTrue(apk.length() > 0);
	}
}
