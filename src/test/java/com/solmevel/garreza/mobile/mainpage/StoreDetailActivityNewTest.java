/*
 * Tests the store detail page: its name, the three-column waterfall of hot items that pages on at
 * the bottom, the coupon dialog, following with a sign-in detour, the serializable
 * picture-and-item pair, and arrival from a home banner. open builds the page from an intent and
 * waits until at least one hot item is placed. hotItems counts those items with
 * BrandWallAndSearchTest.logos over the waterfall view. Follow state is checked three ways: the
 * button label, app.containMerchentIds and the stored user through CardDetailActivityTest.stored.
 */
package com.solmevel.garreza.mobile.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garreza.api.domain.Item;
import com.garreza.api.domain.StoreDetailBitmapAndItem;
import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.sign.SigninActivity;
import com.solmevel.garreza.mobile.widgets.HotItemView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivityNewTest {

	static StoreDetailActivityNew open(Intent intent) {
		StoreDetailActivityNew a = Robolectric.buildActivity(StoreDetailActivityNew.class, intent).setup().get();
		// Waits only for the first item; tests that need a full page wait again for an exact
		// count.
		assertTrue(AppTestSupport.waitFor(() -> hotItems(a) > 0));
		return a;
	}

	/** The hot items placed in the three columns of the waterfall. */
	static int hotItems(StoreDetailActivityNew a) {
		return BrandWallAndSearchTest.logos(a.findViewById(R.id.merchant_hot_item_view));
	}

	private static String label(StoreDetailActivityNew a) {
		return ((TextView) a.findViewById(R.id.follow_btn)).getText().toString();
	}

	@Test
	public void storePageItsHotItemsAndItsCoupons() {
		AppTestSupport.app();
		StoreDetailActivityNew a = open(new Intent().putExtra("merchantId", 1L));
		assertEquals("Lumi服饰旗舰店", ((TextView) a.findViewById(R.id.shop_name)).getText().toString());
		// The first page places 36 items across the three columns; the scroll below adds 6 more,
		// reaching 42.
		assertTrue(AppTestSupport.waitFor(() -> hotItems(a) == 36));
		ViewGroup waterfall = a.findViewById(R.id.merchant_hot_item_view);
		assertEquals(3, waterfall.getChildCount());
		// the bottom of the waterfall loads the next page
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.merchant_detail_scrollview).scrollTo(0, waterfall.getHeight());
		assertTrue(AppTestSupport.waitFor(() -> hotItems(a) == 42));

		// The first item of the first column.
		ViewGroup column = (ViewGroup) ((ViewGroup) a.findViewById(R.id.merchant_hot_item_view)).getChildAt(0);
		HotItemView hot = column.getChildAt(0).findViewById(R.id.hot_item_img);
		hot.performClick();
		Item item = (Item) shadowOf(a).getNextStartedActivity().getSerializableExtra("item");
		// The item's link points at the backend's /item/ path for its id with is_mobile=true;
		// startsWith lets further parameters follow.
		assertTrue(item.getTaokeItemUrl().startsWith(GlobalConstant.SERVER + "/item/" + item.getItemId() + "?is_mobile=true"));

		a.findViewById(R.id.merchant_taken_coupon).performClick();
		assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.merchant_card_selling) != null));
		// The wait above made sure the latest dialog is the coupon one with its
		// merchant_card_selling list.
		Dialog coupons = ShadowDialog.getLatestDialog();
		// The dialog styles show no title strip above the content.
		assertTrue(coupons.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ViewGroup cards = coupons.findViewById(R.id.merchant_card_selling);
		// This store sells one coupon card, and clicking it opens card 1.
		assertEquals(1, cards.getChildCount());
		cards.getChildAt(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(1L, detail.getLongExtra("cardId", 0));
		// The card detail's back icon finishes it, and this store page underneath shows again.
		CardDetailActivity d = Robolectric.buildActivity(CardDetailActivity.class, detail).setup().get();
		d.findViewById(R.id.back_icon).performClick();
		assertTrue(d.isFinishing());
		// Back only finishes the detail and starts no other screen.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	/** The pair of a loaded picture and its item serializes; the picture itself is not carried. */
	@Test
	public void aLoadedPictureAndItsItemSerialize() throws Exception {
		Item item = new Item();
		item.setItemId(5L);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A 2x2 bitmap is paired with item 5; only the item id is checked after reading back.
		new ObjectOutputStream(bytes).writeObject(new StoreDetailBitmapAndItem(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), item));
		Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(Long.valueOf(5), ((StoreDetailBitmapAndItem) read).getInfo().getItemId());
	}

	@Test
	public void aStoreTheBackendDoesNotKnowClosesItsLoadingDialog() {
		AppTestSupport.app();
		// Store 999 is one the backend has no data for.
		Robolectric.buildActivity(StoreDetailActivityNew.class, new Intent().putExtra("merchantId", 999L)).setup();
		// Taken right after setup, so this is the loading dialog the page showed while fetching.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(AppTestSupport.waitFor(() -> !loading.isShowing()));
	}

	@Test
	public void followNeedsSignInThenFollowsAndTheLabelKeepsTheState() {
		GarrezaApplication app = AppTestSupport.app();
		StoreDetailActivityNew a = open(new Intent().putExtra("merchantId", 3L));
		a.findViewById(R.id.follow_btn).performClick();
		Intent signin = shadowOf(a).getNextStartedActivity();
		assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
		UserDO user = AppTestSupport.signIn();
		// signIn provides an account; deleting the stored user leaves the app signed out, so the
		// form below does the actual login.
		new UserManager().deleteAllUser(app);
		SigninActivity s = Robolectric.buildActivity(SigninActivity.class, signin).setup().get();
		AppTestSupport.type(s, R.id.nick_or_mail, user.getNick());
		AppTestSupport.type(s, R.id.password, "secret1");
		s.findViewById(R.id.signin_btn).performClick();
		// After login, sign-in forwards to the page that asked for it.
		Intent forward = AppTestSupport.waitForNext(s);
		assertEquals(StoreDetailActivityNew.class.getName(), forward.getComponent().getClassName());
		// The forwarded store page has no extras: it finishes, and the store page underneath shows again.
		assertTrue(Robolectric.buildActivity(StoreDetailActivityNew.class, forward).setup().get().isFinishing());
		// The service starts only now, so the follow below is synced to the stored user.
		AppTestSupport.startService();
		a.findViewById(R.id.follow_btn).performClick();
		// Label and toast change at once on click, while the stored ids are awaited separately.
		assertEquals("已关注", label(a));
		assertEquals("关注商家成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppTestSupport.waitFor(() -> CardDetailActivityTest.stored(u -> u.getMySubIds().contains(3L))));

		// A new page for the same store must open already followed; clicking again unfollows and
		// clears the label, the app's set and the stored ids.
		StoreDetailActivityNew again = open(new Intent().putExtra("merchantId", 3L));
		assertEquals("已关注", label(again));
		again.findViewById(R.id.follow_btn).performClick();
		assertEquals("+ 关注", label(again));
		assertFalse(app.containMerchentIds(3L));
		assertTrue(AppTestSupport.waitFor(() -> CardDetailActivityTest.stored(u -> !u.getMySubIds().contains(3L))));
	}

	@Test
	public void aStoreFromTheBannerGoesBackToTheHomeList() {
		AppTestSupport.app();
		CouponActivity home = Robolectric.buildActivity(CouponActivity.class).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> home.pageViews.size() == 3));
		for (View banner : home.pageViews) {
			// The tag is the banner's domain Activity, written out in full; only type 2 banners
			// are clicked, and they open a store page.
			if (((com.garreza.api.domain.Activity) banner.getTag()).getType() == 2) {
				banner.performClick();
			}
		}
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(StoreDetailActivityNew.class.getName(), store.getComponent().getClassName());
		StoreDetailActivityNew a = open(store);
		a.findViewById(R.id.back_icon).performClick();
		// Back from a store page opened by a banner starts the coupon home rather than only
		// finishing.
		assertEquals(CouponActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
