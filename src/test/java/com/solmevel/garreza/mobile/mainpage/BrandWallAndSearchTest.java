/*
 * Covers the brand wall in both its waterfall form and its older list form, plus the search
 * screen. The waterfall tests count the logos across the column views with logos, and check loaded
 * pictures with shown, which treats a null FlowView bitmap as not loaded or released. Paging is
 * driven by scrolling: the waterfall loads more when scrolled to the bottom of its columns, and
 * the older list loads more when a touch arrives at the bottom of its ScrollView. Search and the
 * store pages are checked through the activities they start and the toasts they show.
 */
package com.solmevel.garreza.mobile.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.BriefMerchant;
import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.widgets.FlowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrandWallAndSearchTest {

	/** The views placed in the columns of a waterfall. */
	static int logos(ViewGroup columns) {
		// The container's direct children are the columns, and each column's children are its
		// logos.
		int n = 0;
		for (int k = 0; k < columns.getChildCount(); k++) {
			n += ((ViewGroup) columns.getChildAt(k)).getChildCount();
		}
		return n;
	}

	@Test
	public void brandWallInThreeColumnsLoadsMoreAndOpensAStore() {
		AppTestSupport.app();
		BrandWallActivityNew wall = Robolectric.buildActivity(BrandWallActivityNew.class).setup().get();
		ViewGroup columns = wall.findViewById(R.id.waterfall_container);
		// The first page fills 36 logos, 12 in each of the three columns.
		assertTrue(AppTestSupport.waitFor(() -> logos(columns) == 36));
		assertEquals(3, columns.getChildCount());
		assertEquals(12, ((ViewGroup) columns.getChildAt(0)).getChildCount());

		ScrollView scroll = wall.findViewById(R.id.waterfall_scroll);
		// Runs pending layout work first so the columns report their real height before the
		// scroll.
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolling to the columns' height reaches the bottom and loads the next page, which
		// brings the total to 40.
		scroll.scrollTo(0, columns.getHeight());
		assertTrue(AppTestSupport.waitFor(() -> logos(columns) == 40));

		((ViewGroup) columns.getChildAt(0)).getChildAt(0).findViewById(R.id.news_pic).performClick();
		Intent store = shadowOf(wall).getNextStartedActivity();
		assertEquals(StoreDetailActivityNew.class.getName(), store.getComponent().getClassName());
		// The first logo of the first column belongs to merchant 1.
		assertEquals(1L, store.getLongExtra("merchantId", 0));
	}

	/** Whether the first n logos of a column hold their pictures. */
	static boolean shown(ViewGroup column, int n) {
		for (int i = 0; i < n; i++) {
			// A null bitmap means the logo's picture is not loaded or has been released.
			if (((FlowView) column.getChildAt(i).findViewById(R.id.news_pic)).bitmap == null) {
				return false;
			}
		}
		return true;
	}

	/** On a short screen, scrolling down releases the top logos; a fast fling back up shows them again. */
	@Test
	@Config(qualifiers = "h300dp")
	public void aFlingBackToTheTopOfTheBrandWallReloadsTheLogosScrollingReleased() {
		AppTestSupport.app();
		BrandWallActivityNew wall = Robolectric.buildActivity(BrandWallActivityNew.class).setup().get();
		ViewGroup columns = wall.findViewById(R.id.waterfall_container);
		ViewGroup first = (ViewGroup) columns.getChildAt(0);
		assertTrue(AppTestSupport.waitFor(() -> logos(columns) == 36 && shown(first, 12)));
		ScrollView scroll = wall.findViewById(R.id.waterfall_scroll);
		// Scrolls in 10-pixel steps until the whole first column has passed above the view.
		for (int t = 0; t <= first.getHeight(); t += 10) {
			scroll.scrollTo(0, t);
		}
		assertFalse(shown(first, 1));
		// a fast fling moves the view some 160 pixels a frame
		for (int t = scroll.getScrollY(); t > 0; t -= 160) {
			scroll.scrollTo(0, t);
		}
		// The loop stops before reaching 0, so this final call lands exactly at the top.
		scroll.scrollTo(0, 0);
		assertTrue(AppTestSupport.waitFor(() -> shown(first, 6)));
	}

	@Test
	public void searchRefusesABlankKeywordThenListsStoresThenCards() {
		AppTestSupport.app();
		BrandWallActivityNew wall = Robolectric.buildActivity(BrandWallActivityNew.class).setup().get();
		EditText keyword = wall.findViewById(R.id.search_keyword);
		// A keyword of only whitespace counts as blank, so it gets a toast and no activity is
		// started.
		keyword.setText("  ");
		wall.findViewById(R.id.search_button).performClick();
		assertEquals("搜索对象不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wall).getNextStartedActivity());

		keyword.setText("lumi");
		wall.findViewById(R.id.search_button).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
		// The keyword matches two stores and one card, and the stores come first in results.
		assertTrue(AppTestSupport.waitFor(() -> search.results.size() == 3));
		assertTrue(search.results.get(0) instanceof BriefMerchant && search.results.get(1) instanceof BriefMerchant);
		assertTrue(search.results.get(2) instanceof BriefCard);

		ListView list = search.findViewById(R.id.search_listview);
		// getView builds a fresh row for each position. Row 0 opens the store page, and row 2
		// opens the card page with cardId 1.
		search.adapter.getView(0, null, list).performClick();
		assertEquals(StoreDetailActivityNew.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		search.adapter.getView(2, null, list).performClick();
		Intent card = shadowOf(search).getNextStartedActivity();
		assertEquals(CardDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(1L, card.getLongExtra("cardId", 0));
	}

	@Test
	public void theOlderStorePageAndBrandListOpen() {
		AppTestSupport.app();
		StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class,
				new Intent().putExtra("merchantId", 1L)).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> "Lumi服饰旗舰店".equals(((TextView) store.findViewById(R.id.store_title)).getText().toString())));
		// A store the backend does not know: its error shows and the loading dialog closes.
		Robolectric.buildActivity(StoreDetailActivity.class, new Intent().putExtra("merchantId", 999L)).setup();
		AppTestSupport.assertToast("错误的商家ID");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		BrandWallActivity brands = Robolectric.buildActivity(BrandWallActivity.class).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> brands.getListViewItemCount() > 0));
	}

	/** Scrolls the older brand list to its bottom and touches there; false, so a wait goes on. */
	private static boolean touchAtBottom(ScrollView scroll) {
		// ScrollView clamps the scroll to its bottom. The move event then gives the list the touch
		// it reacts to at that position.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		return false;
	}

	@Test
	public void theOlderBrandListFetchesTheNextPageAtTheBottomAndDropsItsLoadingFooter() {
		AppTestSupport.app();
		BrandWallActivity brands = Robolectric.buildActivity(BrandWallActivity.class).setup().get();
		ScrollView scroll = brands.findViewById(R.id.scroll_view);
		ListView list = brands.findViewById(R.id.brand_listview);
		// Twelve rows of three hold the first 36 brands. The last four brands add two rows, one of
		// 3 and one of 1, which makes 14.
		assertTrue(AppTestSupport.waitFor(() -> brands.getListViewItemCount() == 12));
		// 40 brands, three a row: the second page holds the last four, the first is in the database
		assertTrue(AppTestSupport.waitFor(() -> brands.getListViewItemCount() == 14 || touchAtBottom(scroll)));
		View noData = brands.findViewById(R.id.no_data);
		// After the last page, the list shows no_data and removes its loading footer. Touching
		// repeats until both are true.
		assertTrue(AppTestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE && list.getFooterViewsCount() == 0
				|| touchAtBottom(scroll)));
		// Further touches at the bottom must not add rows beyond 14.
		assertEquals(14, brands.getListViewItemCount());
	}
}
