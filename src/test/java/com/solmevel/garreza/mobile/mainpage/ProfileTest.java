/*
 * Tests the three profile tabs, for taken cards, liked cards and followed stores, along with
 * sign-in redirection and the avatar photo flow. The user helper signs in, starts the sync service
 * and runs TakeTask, FavTask and FollowTask directly. It then polls the stored user through
 * matches until the id lists reach the expected sizes, so each screen opens against a settled
 * user. Screens are checked through their package-visible fields and, via next, the intents they
 * start.
 */
package com.solmevel.garreza.mobile.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.view.View;

import com.solmevel.garreza.mobile.AppTestSupport;
import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant.GlobalSettings;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.sign.SigninActivity;
import com.solmevel.garreza.mobile.widgets.FavTask;
import com.solmevel.garreza.mobile.widgets.FollowTask;
import com.solmevel.garreza.mobile.widgets.TakeTask;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** A signed-in user who took, liked and followed through the app's tasks, once the service has synced them. */
	private static UserDO user(long[] taken, int liked, int followed) {
		GarrezaApplication app = AppTestSupport.app();
		UserDO user = AppTestSupport.signIn();
		AppTestSupport.startService();
		// The main-looper handler is what each TakeTask is given to report back on.
		Handler handler = new Handler(Looper.getMainLooper());
		for (long id : taken) {
			new TakeTask(id, user, app, app, handler).run();
		}
		// liked and followed are counts, so their ids run from 1 up to the count, while taken
		// lists explicit ids.
		for (long id = 1; id <= liked; id++) {
			new FavTask(id, user, app, app).run();
		}
		for (long id = 1; id <= followed; id++) {
			new FollowTask(id, app, user).run();
		}
		assertTrue(AppTestSupport.waitFor(() -> matches(u -> u.getMyCardIds().size() == taken.length
				&& u.getMyFavIds().size() == liked && u.getMySubIds().size() == followed)));
		return user;
	}

	private static boolean matches(Predicate<UserDO> p) {
		// Reads the user fresh from the database on every poll; with nobody stored the result is
		// no match instead of an exception.
		UserDO u = new UserManager().existsUser(AppTestSupport.app());
		return u != null && p.test(u);
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void tabsShowTakenLikedAndFollowedAndOpenCardsAndStores() {
		user(new long[] { 4, 9 }, 3, 4);
		TakedProfileActivity taked = open(TakedProfileActivity.class);
		assertTrue(AppTestSupport.waitFor(() -> taked.myBriefCards.size() == 2));
		// Card 9 comes before card 4, the reverse of the order they were taken in.
		assertEquals(9L, (long) taked.myBriefCards.get(0).getCardId());
		// Adapter position 1 opens card 9, the first card, so position 0 is a row ahead of the
		// cards.
		taked.listView.getAdapter().getView(1, null, taked.listView).performClick();
		Intent card = next(taked);
		assertEquals(CardDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(9L, card.getLongExtra("cardId", 0));

		taked.likedCardTab.performClick();
		LikedProfileActivity liked = Robolectric.buildActivity(LikedProfileActivity.class, next(taked)).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> liked.myBriefCards.size() == 3));
		// likedTotalNum shows the count of liked cards as text.
		assertEquals("3", liked.likedTotalNum.getText().toString());

		liked.myatStoreTab.performClick();
		MyatProfileActivity myat = Robolectric.buildActivity(MyatProfileActivity.class, next(liked)).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> myat.briefMerchants.size() == 4));
		// Four stores at three a row leave row 1 holding one store. Its first logo opens store 1,
		// so stores run in reverse of the order followed.
		View lastRow = myat.merchantAdapter.getView(1, null, myat.listView);
		// The first and third title share a bottom margin, so a row with empty slots keeps the
		// same layout as a full one.
		assertEquals(((LinearLayout.LayoutParams) lastRow.findViewById(R.id.mysub_merchant_title1).getLayoutParams()).bottomMargin,
				((LinearLayout.LayoutParams) lastRow.findViewById(R.id.mysub_merchant_title3).getLayoutParams()).bottomMargin);
		lastRow.findViewById(R.id.mysub_merchant_logo1).performClick();
		Intent store = next(myat);
		assertEquals(StoreDetailActivityNew.class.getName(), store.getComponent().getClassName());
		assertEquals(1L, store.getLongExtra("merchantId", 0));
	}

	/** Coming back to a screen puts back the pages it had (the user has no avatar). */
	@Test
	public void takenLikedAndFollowedPageOnScrollAndComeBackAsTheyWere() {
		// The two card lists first show 10 and the store list 12, so these totals of 12, 12 and 14
		// each need exactly one more page.
		user(new long[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, 12, 14);
		ActivityController<TakedProfileActivity> taked = Robolectric.buildActivity(TakedProfileActivity.class).setup();
		assertTrue(AppTestSupport.waitFor(() -> taked.get().myBriefCards.size() == 10));
		scrollToEnd(taked.get().listView);
		assertTrue(AppTestSupport.waitFor(() -> taked.get().myBriefCards.size() == 12));
		// Stopping and restarting must keep the pages already loaded instead of going back to the
		// first page.
		taked.pause().stop().restart().start().resume();
		assertEquals(12, taked.get().myBriefCards.size());

		ActivityController<LikedProfileActivity> liked = Robolectric.buildActivity(LikedProfileActivity.class).setup();
		assertTrue(AppTestSupport.waitFor(() -> liked.get().myBriefCards.size() == 10));
		scrollToEnd(liked.get().listView);
		assertTrue(AppTestSupport.waitFor(() -> liked.get().myBriefCards.size() == 12));
		liked.pause().stop().restart().start().resume();
		assertEquals(12, liked.get().myBriefCards.size());

		ActivityController<MyatProfileActivity> myat = Robolectric.buildActivity(MyatProfileActivity.class).setup();
		assertTrue(AppTestSupport.waitFor(() -> myat.get().briefMerchants.size() == 12));
		scrollToEnd(myat.get().listView);
		assertTrue(AppTestSupport.waitFor(() -> myat.get().briefMerchants.size() == 14));
		myat.pause().stop().restart().start().resume();
		// Idle first so any list rebuild posted on resume has run before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(14, myat.get().briefMerchants.size());
		// 14 stores at three a row make 5 rows, plus the header row, giving 6.
		assertEquals(6, myat.get().listView.getCount());
	}

	/**
	 * The same steps as CouponActivityTest.scrollToEnd but without its wait, since these screens
	 * are not HomeActivity; callers wait on their own fields.
	 */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void signedOutTheProfileOpensSignIn() {
		// No signIn here, so no user is stored when the profile opens.
		AppTestSupport.app();
		TakedProfileActivity taked = open(TakedProfileActivity.class);
		Intent signin = next(taked);
		assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
		// Sign-in is told to forward back after login, and the profile finishes itself rather than
		// staying open without a user.
		assertTrue(signin.getBooleanExtra(GlobalSettings.LOINGED_NEED_FORWARD, false));
		assertTrue(taked.isFinishing());
	}

	/** A camera told where to write its photo returns no data: the crop opens on that file. */
	@Test
	public void aCameraPhotoReturnedWithoutDataIsCroppedFromItsFile() {
		AppTestSupport.signIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TakedProfileActivity taked = open(TakedProfileActivity.class);
		taked.camera.performClick();
		// Item 0 of the photo-source dialog is the camera, whose intent the next test shows is
		// ACTION_IMAGE_CAPTURE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = next(taked);
		// Null data stands for a camera that wrote straight to the EXTRA_OUTPUT file it was given.
		shadowOf(taked).receiveResult(capture, Activity.RESULT_OK, null);
		// The crop intent sits under EXTRA_INTENT of the started intent, and its data must be the
		// capture's output uri.
		Intent crop = (Intent) next(taked).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
	}

	@Test
	public void aPhotoIsCroppedUploadedAndSetAsTheAvatar() {
		// A synced user with no cards, likes or follows, so the upload has a stored user to
		// update.
		user(new long[0], 0, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TakedProfileActivity taked = open(TakedProfileActivity.class);
		taked.camera.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = next(taked);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Here the camera answers with a content uri as its data.
		shadowOf(taked).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
		Intent crop = next(taked);
		assertEquals("com.android.camera.action.CROP", ((Intent) crop.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop result carries the cropped bitmap under the "data" extra, which the screen
		// uploads.
		shadowOf(taked).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		assertTrue(AppTestSupport.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())));
		// The stored user's avatar ends up as a path containing /upload/, read back from the
		// database.
		assertTrue(AppTestSupport.waitFor(() -> matches(u -> u.getAvatar() != null && u.getAvatar().contains("/upload/"))));
	}
}
