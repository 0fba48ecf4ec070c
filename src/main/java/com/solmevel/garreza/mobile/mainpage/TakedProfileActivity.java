/*
 * Profile tab that lists the user's taken cards and loads them page by page. TakedCardTask runs
 * off the main thread. On an initial load it serves cards cached in the local database if any
 * exist; otherwise it fetches a page from the server and writes the first page to that cache.
 * Either way it posts the cards to a handler this class inherits. onStop moves the shown cards
 * into saveMyCards and releases bitmaps, and onResume puts them back and restores the scroll
 * position. myBriefCards, currentPage and the loading flag are shared by the tasks, the scroll
 * listener and the lifecycle methods.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.BriefCardManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.widgets.MyBriefCardAdapter;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.MyBriefCard;
import com.garreza.api.request.MobileGetUserCardListRequest;
import com.garreza.api.response.MobileGetUserCardListResponse;

import java.util.LinkedList;
import java.util.List;

public class TakedProfileActivity extends BaseProfileActivity {
	/**
	 * Non-null only between onStop and the next onResume or freshListView.
	 */
	private LinkedList<MyBriefCard> saveMyCards;
	private int saveSelection = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", TakedProfileActivity.class.getSimpleName() + ".OnCreate()");
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (saveMyCards != null) {
			myBriefCards.clear();
			myBriefCards.addAll(saveMyCards);
			// Cleared so that a later onResume without an intervening onStop does not restore
			// again.
			saveMyCards = null;
			myAdapter.notifyDataSetChanged();
			listView.setSelection(saveSelection);
			saveSelection = 0;
			System.out.println("TakedProfileActivity恢复数据状态");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		listView.destroyDrawingCache();
	}

	protected void onStop() {
		super.onStop();
		// Saving happens only when there are cards to save. The list is emptied and the adapter
		// notified before the bitmaps are released, so no row still shows a released bitmap.
		if (imageLoader != null && myBriefCards.size() > 0) {
			saveSelection = listView.getFirstVisiblePosition();
			saveMyCards = new LinkedList<MyBriefCard>();
			saveMyCards.addAll(myBriefCards);
			myBriefCards.clear();
			myAdapter.notifyDataSetChanged();
			imageLoader.releaseBitmapCacheExclude(excludeUrls);
			System.out.println("TakedProfileActivity保存数据状态");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.destroy();
		}
	}

	@Override
	public void onBackPressed() {
		// Opened from the ticker with no CardDetailActivity alive: CouponActivity is started
		// before this activity finishes, so Back does not leave the user with nothing. fromTicker
		// is always reset afterwards.
		if (fromTicker && !getGarrezaApplication().hasOtherActivityAlive(CardDetailActivity.class.getSimpleName())) {
			Intent i = new Intent(this, CouponActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		}
		fromTicker = false;
		super.onBackPressed();
	}

	@Override
	protected void initListView() {
		myAdapter = new MyBriefCardAdapter(this, myBriefCards, imageLoader, handler);
		listView.setOnScrollListener(new OnScrollListener());
		listView.setAdapter(myAdapter);
	}

	@Override
	public void freshListView() {
		myBriefCards.clear();
		saveMyCards = null;
		// Restarting at page 1 with isInit true makes the task try the database cache first.
		currentPage = 1L;
		new Thread(new TakedCardTask(true)).start();
	}

	public void writeDB(List<MyBriefCard> cards) {
		// A null or empty list leaves the cache untouched. Otherwise the MY_TAKED rows are
		// replaced, and new rows are inserted only if the delete reports success.
		if (cards != null && cards.size() > 0) {
			BriefCardManager manager = new BriefCardManager();
			if (manager.deleteMyBriefCardByAreaType(GlobalConstant.BriefCardType.MY_TAKED.getCode(), this.getBaseContext())) {
				manager.insertMyBriefCards(cards, GlobalConstant.BriefCardType.MY_TAKED.getCode(), this.getBaseContext());
			}
		}
	}

	/**
	 * One-shot flag: it is read, then cleared. An empty list also forces a refresh, unless onStop
	 * set its cards aside for onResume.
	 */
	@Override
	protected boolean isForceFresh() {
		SharedPreferences commonSps = getSharedPreferences(GlobalConstant.SharedParamKeys.COMMON_SP_NAME, Context.MODE_APPEND);
		boolean forceFresh = commonSps.getBoolean(GlobalConstant.SharedParamKeys.COMMON_TAKED_NEED_REFRESH, false);
		if ((myBriefCards.size() <= 0 && saveMyCards == null) || forceFresh) {
			commonSps.edit().putBoolean(GlobalConstant.SharedParamKeys.COMMON_TAKED_NEED_REFRESH, false).commit();
			forceFresh = true;
		}
		return forceFresh;
	}

	/**
	 * Highlights the taken tab's label and count and resets the liked and myat tabs to the normal
	 * colour.
	 */
	public void switchToCurrentTab() {
		takedTotalNum.setTextColor(selectedColor);
		takedTabLabel.setTextColor(selectedColor);
		likedTabLabel.setTextColor(normalColor);
		likedTotalNum.setTextColor(normalColor);
		myatTotalNum.setTextColor(normalColor);
		myatTabLabel.setTextColor(normalColor);
	}

	private class TakedCardTask implements Runnable {
		private boolean isInit = true;

		public TakedCardTask(boolean isInit) {
			this.isInit = isInit;
		}

		@Override
		public void run() {
			if (!startLoading())
				return;
			UserManager userManager = new UserManager();
			UserDO userDO = userManager.existsUser(getBaseContext());
			// Loading stops unless the user's card-id count exceeds the cards already covered by
			// earlier pages. With a page size of 10 and 25 ids, page 3 goes ahead (25 > 20) but
			// page 4 stops (25 > 30 is false).
			if (userDO == null || !(userDO.getMyCardIds() != null && userDO.getMyCardIds().size() > 0 && userDO.getMyCardIds().size() > (currentPage - 1) * GlobalConstant.PAGE_SIZE.TAKED_CARD_SIZE)) {
				loading = Boolean.FALSE;
				return;
			}
			if (isInit) {
				BriefCardManager bcm = new BriefCardManager();
				// The cached path skips the load footer and the network. It still advances
				// currentPage, so the next scroll fetches page 2 from the server.
				List<MyBriefCard> myCards = bcm.getMyBriefCards(GlobalConstant.BriefCardType.MY_TAKED.getCode(), getBaseContext());
				if (myCards != null && myCards.size() > 0) {
					try {
						Thread.sleep(80L);
					} catch (Exception e) {
					}
					loading = Boolean.FALSE;
					currentPage++;
					handler.sendMessage(Message.obtain(handler, HAND_ACTION_ADD_TAKED_CARDS, myCards));
					return;
				}
			}
			handler.sendMessage(Message.obtain(handler, HAND_ACTION_SHOW_LOAD_FOOTER_VIEW));
			MobileGetUserCardListRequest request = new MobileGetUserCardListRequest();
			request.setUserId(userDO.getUserId());
			request.setToken(userDO.getToken());
			request.setPageSize(GlobalConstant.PAGE_SIZE.TAKED_CARD_SIZE);
			request.setPageNo(currentPage);
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileGetUserCardListResponse response = client.execute(request);
			if (response.isSuccess()) {
				List<MyBriefCard> cards = response.getMyBriefCards();
				if (cards != null && cards.size() > 0) {
					currentPage++;
					// Only the initial page is written, so the cache holds the first page alone.
					if (isInit) {
						writeDB(cards);
					}
					handler.sendMessage(Message.obtain(handler, HAND_ACTION_ADD_TAKED_CARDS, cards));
				} else {
					handler.sendMessage(Message.obtain(handler, HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
					loading = Boolean.FALSE;
					return;
				}
			} else {
				// A failed request shows the server's error message and does not advance
				// currentPage, so the next scroll retries the same page.
				handler.sendMessage(Message.obtain(handler, HAND_ACTION_SHOW_TOAST, response.getErrorMsg()));
			}
			handler.sendMessage(Message.obtain(handler, HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
			loading = Boolean.FALSE;
		}
	}

	private class OnScrollListener implements android.widget.AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Starts a non-initial load when the last adapter position is visible and no load is
			// running. Non-initial loads never read the database cache.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && loading == false) {
				new Thread(new TakedCardTask(false)).start();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
}
