/*
 * Exercises the card detail screen against the backend: showing a card with its hot items and
 * recommendations, liking, taking and sharing, and the sign-in and account binding these actions
 * need. open builds the screen for a card id and waits until both the title and the
 * recommendations have loaded, so every test starts from a filled screen. stored reads the user
 * row, which GarrezaService rewrites in the background, and treats a missing row as a mismatch, so
 * it is used inside waitFor. boundUser binds a shop account on the backend and has the service
 * refresh the user before returning it. noMessagingApp resets the static installed flag of
 * WXAPIFactory after each test so one test's setting does not carry into the next.
 */
package com.solmevel.garreza.mobile.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.Item;
import com.garreza.api.request.MobileBindSnsRequest;
import com.garreza.api.request.MobileCardGetRequest;
import com.garreza.api.request.MobileLoginRequest;
import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.constant.GlobalConstant.GlobalSettings;
import com.solmevel.garreza.mobile.db.CardDetailManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.sign.SigninActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.api.StatusesAPI;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardDetailActivityTest {

	static ActivityController<CardDetailActivity> open(long cardId) {
		ActivityController<CardDetailActivity> c = Robolectric.buildActivity(CardDetailActivity.class,
				new Intent().putExtra("cardId", cardId)).setup();
		TextView title = c.get().findViewById(R.id.card_detail_title);
		// Waits for both the title and the recommendations, because tests read both right away.
		assertTrue(AppTestSupport.waitFor(() -> title.getText().length() > 0
				&& ((ViewGroup) c.get().findViewById(R.id.card_recommand_container)).getChildCount() > 0));
		return c;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the stored user matches; false while GarrezaService rewrites the row. */
	static boolean stored(Predicate<UserDO> p) {
		UserDO u = new UserManager().existsUser(AppTestSupport.app());
		return u != null && p.test(u);
	}

	/** A signed-in user whose shop account is bound on the backend, refreshed into the app. */
	private static UserDO boundUser(GarrezaApplication app) {
		UserDO user = AppTestSupport.signIn();
		MobileBindSnsRequest bind = new MobileBindSnsRequest();
		bind.setUserId(user.getUserId());
		bind.setToken(user.getToken());
		// Uses open type 1 with a nick and open user id derived from the user id. For example,
		// user 42 gets "shop42" and 900042, so each bound account differs.
		bind.setOpenType((byte) 1);
		bind.setOpenNick("shop" + user.getUserId());
		bind.setOpenUserId(900000L + user.getUserId());
		assertTrue(new GarrezaDefaultClient().execute(bind).isSuccess());
		// The service fetches the user info again so the stored row picks up the binding, and the
		// wait below polls until it does.
		AppTestSupport.startService().sendGetUserInfoRequest();
		assertTrue(AppTestSupport.waitFor(() -> stored(u -> u.isTaobaoBound())));
		return new UserManager().existsUser(app);
	}

	@After
	public void noMessagingApp() {
		WXAPIFactory.setWXAppInstalled(false);
	}

	@Test
	public void showsTheCardItsHotItemsAndRecommendations() {
		GarrezaApplication app = AppTestSupport.app();
		ActivityController<CardDetailActivity> c = open(1);
		CardDetailActivity a = c.get();
		assertTrue(text(a, R.id.card_detail_title).startsWith("Lumi服饰旗舰店"));
		assertNotNull(new CardDetailManager().getCardDetailByCardId(1L, app));
		assertTrue(a.findViewById(R.id.card_detail_pic).getLayoutParams().width > 0);
		// Each hot-item page carries its Item as the view tag.
		Item first = (Item) a.pageViews.get(0).getTag();
		// The item link is built from GlobalConstant.SERVER and the item id, followed by
		// is_mobile=true.
		assertTrue(first.getTaokeItemUrl().startsWith(GlobalConstant.SERVER + "/item/" + first.getItemId() + "?is_mobile=true"));
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.card_recommand_container)).getChildCount());

		// The description toggles: the first click shows the usage text, and the second hides it
		// again.
		a.findViewById(R.id.card_detail_desc).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.use_desc).getVisibility());
		assertTrue(text(a, R.id.use_desc).contains("Lumi服饰旗舰店"));
		a.findViewById(R.id.card_detail_desc).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.use_desc).getVisibility());

		// The pager settles on 101 once loaded. Each slide button moves it by one, but only after
		// the main looper has run the posted change.
		assertTrue(AppTestSupport.waitFor(() -> a.hotItemsViewPager.getCurrentItem() == 101));
		a.rightSlide.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(102, a.hotItemsViewPager.getCurrentItem());
		a.leftSlide.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(101, a.hotItemsViewPager.getCurrentItem());

		// A recommended card loads in place and stays after the screen comes back.
		View recommended = ((ViewGroup) a.findViewById(R.id.card_recommand_container)).getChildAt(0);
		// The tile's tag is its BriefCard, whose name becomes the title when the card loads in
		// place.
		BriefCard card = (BriefCard) recommended.getTag();
		recommended.performClick();
		ViewGroup recommendations = a.findViewById(R.id.card_recommand_container);
		assertTrue(AppTestSupport.waitFor(() -> text(a, R.id.card_detail_title).equals(card.getCardName())
				&& recommendations.getChildCount() > 0));
		// After a pause and resume, the intent carries the recommended card's id and the
		// recommendations are still shown.
		c.pause().resume();
		assertEquals(card.getCardId().longValue(), a.getIntent().getLongExtra("cardId", 0));
		assertTrue(recommendations.getChildCount() > 0);
	}

	@Test
	public void hotItemsKeepTheirLinksWhenTheBackendRefusesTheUsersToken() {
		AppTestSupport.app();
		UserDO user = AppTestSupport.signIn();
		// Signing in on another phone hands out a new token; this one's stops working.
		MobileLoginRequest login = new MobileLoginRequest();
		login.setAccount(user.getNick());
		login.setPassword("secret1");
		assertTrue(new GarrezaDefaultClient().execute(login).isSuccess());
		// The refused token must not change the hot-item links.
		Item first = (Item) open(1).get().pageViews.get(0).getTag();
		assertTrue(first.getTaokeItemUrl().startsWith(GlobalConstant.SERVER + "/item/" + first.getItemId() + "?is_mobile=true"));
	}

	@Test
	public void aStoreWithoutHotItemsStillGetsRecommendations() {
		AppTestSupport.app();
		CardDetailActivity a = open(13).get();
		// Card 13's store has no hot items, so the status text reports that, while open still
		// requires recommendations to load.
		assertEquals("没有找到热卖单品哦", text(a, R.id.hot_items_loading_status));
	}

	@Test
	public void signedOutLikeOrTakeOpensSignInWhichComesBack() {
		AppTestSupport.app();
		CardDetailActivity a = open(1).get();
		// Both actions need a signed-in user. Each starts SigninActivity with a request to forward
		// back to CardDetailActivity afterwards.
		for (int id : new int[] {R.id.card_detail_like_action, R.id.card_detail_take_action}) {
			a.findViewById(id).performClick();
			Intent signin = shadowOf(a).getNextStartedActivity();
			assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
			assertTrue(signin.getBooleanExtra(GlobalSettings.LOINGED_NEED_FORWARD, false));
			assertEquals(CardDetailActivity.class, signin.getSerializableExtra(GlobalSettings.SIGNIN_FORWARD_ACTIVITY));
			if (id == R.id.card_detail_take_action) {
				// Once a user is stored, building SigninActivity from that intent forwards
				// straight back to the card screen.
				AppTestSupport.signIn();
				SigninActivity s = Robolectric.buildActivity(SigninActivity.class, signin).setup().get();
				assertEquals(CardDetailActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// Neither click liked the card while the user was signed out.
		assertFalse(a.getGarrezaApplication().containLikedIds(1L));
	}

	@Test
	public void likeThenUnlike() {
		GarrezaApplication app = AppTestSupport.app();
		AppTestSupport.signIn();
		// The service is started so the like's queued refresh runs and the stored favourites
		// update.
		AppTestSupport.startService();
		CardDetailActivity a = open(2).get();
		a.findViewById(R.id.card_detail_like_action).performClick();
		// The app's liked set changes at once, but the stored user changes only after the service
		// rewrites it, hence the wait.
		assertTrue(app.containLikedIds(2L));
		assertTrue(AppTestSupport.waitFor(() -> stored(u -> u.getMyFavIds().contains(2L))));
		assertEquals("收藏成功咯", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.card_detail_like_action).performClick();
		assertFalse(app.containLikedIds(2L));
		assertTrue(AppTestSupport.waitFor(() -> stored(u -> !u.getMyFavIds().contains(2L))));
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());

		// The like button of a tile in the home list.
		CouponActivity home = Robolectric.buildActivity(CouponActivity.class).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> home.briefCards.size() > 0));
		// The like button of a home tile carries its BriefCard as the tag.
		View tile = home.adapter.getView(0, null, home.listView).findViewById(R.id.card_like_btn1);
		long cardId = ((BriefCard) tile.getTag()).getCardId();
		tile.performClick();
		assertTrue(app.containLikedIds(cardId));
		assertTrue(AppTestSupport.waitFor(() -> stored(u -> u.getMyFavIds().contains(cardId))));
	}

	@Test
	public void takeNeedsTheShopAccountThenShowsTakenAndOffersTheShare() {
		GarrezaApplication app = AppTestSupport.app();
		AppTestSupport.signIn();
		CardDetailActivity a = open(4).get();
		// Without a bound shop account, take asks the user to bind one, and confirming opens
		// TB_AUTH_URL.
		a.findViewById(R.id.card_detail_take_action).performClick();
		AlertDialog bind = (AlertDialog) ShadowDialog.getLatestDialog();
		bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GlobalSettings.TB_AUTH_URL, shadowOf(a).getNextStartedActivity().getDataString());

		// Once the account is bound, take succeeds: the button shows the taken text and the app
		// records card 4.
		boundUser(app);
		a.findViewById(R.id.card_detail_take_action).performClick();
		assertTrue(AppTestSupport.waitFor(() -> text(a, R.id.card_detail_take_text).equals("已领取")));
		assertTrue(app.containTakedIds(4L));
		// The texts of HAND_ACTION_TAKING_CARDS ("taking") and HAND_ACTION_TAKED_CARDS (its reset) went to the dialog shown.
		Dialog progress = null;
		// Keeps the last shown dialog that has press_dialog_text, which is the progress dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.press_dialog_text) != null) {
				progress = d;
			}
		}
		assertEquals("正在加载数据...", ((TextView) progress.findViewById(R.id.press_dialog_text)).getText().toString());
		// The share offer is the latest dialog. When the messaging app counts as installed, its
		// positive button adds one entry to SENT_REQUESTS.
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您的卡券已经领取成功，分享给您的微信好友", shadowOf(offer).getMessage().toString());
		WXAPIFactory.setWXAppInstalled(true);
		int sent = WXAPIFactory.SENT_REQUESTS.size();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sent + 1, WXAPIFactory.SENT_REQUESTS.size());

		// Tapping again sends nothing: the card is already among the taken ones.
		a.findViewById(R.id.card_detail_take_action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is still the offer, so no new progress or offer dialog appeared.
		assertEquals(offer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aCardTakenElsewhereIsRefusedWithTheServersReason() {
		GarrezaApplication app = AppTestSupport.app();
		UserDO user = boundUser(app);
		// Card 9 is taken directly through the client first. The screen's own take is then refused
		// by the server, its reason shows as a toast, and the button keeps its untaken text.
		MobileCardGetRequest get = new MobileCardGetRequest();
		get.setCardId(9L);
		get.setUserId(user.getUserId());
		get.setToken(user.getToken());
		assertTrue(new GarrezaDefaultClient().execute(get).isSuccess());
		CardDetailActivity a = open(9).get();
		a.findViewById(R.id.card_detail_take_action).performClick();
		assertTrue(AppTestSupport.waitFor(() -> "淘宝账号已领取".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("立即领取", text(a, R.id.card_detail_take_text));
	}

	@Test
	public void sharesToTheMessagingAppOrTheMicroblog() {
		AppTestSupport.app();
		CardDetailActivity a = open(3).get();
		a.findViewById(R.id.system_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
		// When the messaging app is not installed, its share opens a "market" link instead of
		// sending anything.
		assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());

		WXAPIFactory.setWXAppInstalled(true);
		int sent = WXAPIFactory.SENT_REQUESTS.size();
		a.findViewById(R.id.system_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
		assertEquals(sent + 1, WXAPIFactory.SENT_REQUESTS.size());

		// Each entry in StatusesAPI.UPLOADS holds a text and a file path. The new entry must
		// mention the card title and point to a non-empty file.
		int uploads = StatusesAPI.UPLOADS.size();
		a.findViewById(R.id.system_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sina_weibo).performClick();
		String[] upload = StatusesAPI.UPLOADS.get(uploads);
		assertTrue(upload[0].contains(text(a, R.id.card_detail_title)));
		assertTrue(new java.io.File(upload[1]).length() > 0);

		// The store page shares the app: its download address.
		StoreDetailActivityNew store = StoreDetailActivityNewTest.open(new Intent().putExtra("merchantId", 2L));
		store.findViewById(R.id.system_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
		// The total is sent + 2: one request from the card share above and one from the store
		// share.
		assertEquals(sent + 2, WXAPIFactory.SENT_REQUESTS.size());
		store.findViewById(R.id.system_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sina_weibo).performClick();
		// The store's microblog share is the second new upload, and its text carries
		// UPDATE_SERVER.
		assertTrue(StatusesAPI.UPLOADS.get(uploads + 1)[0].contains(GlobalConstant.updateFile.UPDATE_SERVER));
	}
}
