/*
 * Shows the user's liked cards as a paged list, filled first from the local database and
 * otherwise, or on scrolling to the end, from the network by LikedCardTask on a background thread.
 * myBriefCards, currentPage, loading, handler and the image loader come from BaseProfileActivity
 * and are shared between the UI thread and these tasks. Loaded pages reach the list through
 * handler messages. The first network page replaces the liked rows in the database, so the next
 * fresh start can load locally. onStop parks the cards in saveMyCards and empties the list to
 * release bitmaps, and onResume puts them back.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.BriefCardManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.widgets.MyBriefCardAdapter;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.MyBriefCard;
import com.garreza.api.request.MobileGetUserFavListRequest;
import com.garreza.api.response.MobileGetUserFavListResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 首页－我喜欢的卡片列表页面
 *
 */
public class LikedProfileActivity extends BaseProfileActivity {
	/**
	 * First visible list position recorded in onStop; onResume restores it and resets it to 0.
	 */
	private int saveSelection = 0;
	/**
	 * Copy of the list taken in onStop. It is non-null only between onStop and the next onResume
	 * or freshListView, and isForceFresh treats it as data still present.
	 */
	private LinkedList<MyBriefCard> saveMyCards;

	/** Called when the activity is first created. */

	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "LikedProfileActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.destroy();
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		// 在onResume状态，如果以前状态没有销毁这恢复数据
		if (saveMyCards != null) {
			// The adapter holds myBriefCards itself, so the list is refilled in place rather than
			// replaced.
			this.myBriefCards.clear();
			this.myBriefCards.addAll(saveMyCards);
			saveMyCards = null;
			myAdapter.notifyDataSetChanged();
			listView.setSelection(saveSelection);
			saveSelection = 0;
			System.out.println("LikedProfileActivity恢复数据状态");
		}
	}

	protected void onStop() {
		super.onStop();
		// Nothing is saved when the list is empty, so onResume then has nothing to restore and
		// isForceFresh sees an empty list.
		if (imageLoader != null && myBriefCards.size() > 0) {
			// 先保存各种状态
			saveSelection = listView.getFirstVisiblePosition();
			saveMyCards = new LinkedList<MyBriefCard>();
			saveMyCards.addAll(myBriefCards);
			// Emptying the list before releasing bitmaps lets the adapter drop the rows that
			// display them.
			myBriefCards.clear();
			myAdapter.notifyDataSetChanged();
			// 释放除excludeUrls之外缓存的bitmap对象
			imageLoader.releaseBitmapCacheExclude(excludeUrls);
			System.out.println("LikedProfileActivity保存数据状态");
		}
	}

	/**
	 * Colours the liked tab's label and count as selected and the taked and myat tabs as normal.
	 */
	public void switchToCurrentTab() {
		takedTotalNum.setTextColor(normalColor);
		takedTabLabel.setTextColor(normalColor);
		likedTabLabel.setTextColor(selectedColor);
		likedTotalNum.setTextColor(selectedColor);
		myatTotalNum.setTextColor(normalColor);
		myatTabLabel.setTextColor(normalColor);
	}

	public void freshListView() {
		myBriefCards.clear();
		// Drops any parked cards so a later onResume cannot overwrite this reload.
		saveMyCards = null;
		currentPage = 1;
		BriefCardManager bcm = new BriefCardManager();
		List<MyBriefCard> myCards = bcm.getMyBriefCards(
				GlobalConstant.BriefCardType.MY_LIKED.getCode(), getBaseContext());
		if (myCards != null && myCards.size() > 0) {
			System.out.println(new StringBuilder("从本地数据库加载喜欢的卡片数据,共计")
					.append(myCards != null ? myCards.size() : 0)
					.append("条数据").toString());
			myBriefCards.addAll(myCards);
			myAdapter.notifyDataSetChanged();
			// Local rows count as page 1, so currentPage becomes 2 and the next scroll fetches
			// page 2 from the network.
			currentPage = currentPage + 1;
		} else {
			// With no local rows, the first page comes from the network, and isInit true makes the
			// task store it in the database.
			new Thread(new LikedCardTask(true)).start();
		}
	}

	protected void initListView() {
		// The adapter gets the same myBriefCards list and the handler, so changes to the list show
		// after notifyDataSetChanged.
		myAdapter = new MyBriefCardAdapter(this, myBriefCards, imageLoader,
				handler);
		listView.setAdapter(myAdapter);
		listView.setOnScrollListener(new OnScrollListener());
	}

	/**
	 * Whether the list must be reloaded; clears the stored refresh flag.
	 */
	protected boolean isForceFresh() {
		SharedPreferences commonSps = getSharedPreferences(
				GlobalConstant.SharedParamKeys.COMMON_SP_NAME,
				Context.MODE_APPEND);
		boolean forceFresh = commonSps.getBoolean(
				GlobalConstant.SharedParamKeys.COMMON_LIKED_NEED_REFRESH, false);
		// An empty list counts as a forced refresh, unless onStop set its cards aside for
		// onResume. The stored flag is cleared whenever true is returned, so a set flag triggers
		// one reload.
		if ((myBriefCards.size() <= 0 && saveMyCards == null) || forceFresh) {
			commonSps
					.edit()
					.putBoolean(
							GlobalConstant.SharedParamKeys.COMMON_LIKED_NEED_REFRESH,
							false).commit();
			forceFresh = true;
		}
		return forceFresh;
	}

	// ////////////////////////////内部类
	private class OnScrollListener implements AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This fires on any scroll state change while the last item is visible. A task starts
			// only when loading is false, and run() still checks startLoading().
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& !loading) {// 状态为空闲，并且可是的item为最后一条,这个地方没有进行循环
				new Thread(new LikedCardTask(false)).start();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}

	/**
	 * 从网络加载下一页喜欢的卡片数据
	 */
	private class LikedCardTask implements Runnable {
		private boolean isInit;

		/**
		 * isInit marks the first load from freshListView; only then is the page written to the
		 * database.
		 */
		public LikedCardTask(boolean isInit) {
			this.isInit = isInit;
		}

		public void run() {
			if (startLoading()) {
				UserManager userManager = new UserManager();
				UserDO userDO = userManager.existsUser(getBaseContext());
				// Requests a page only while favourite ids remain beyond the pages already loaded.
				// For example, with a page size of 10 and currentPage 3, more than 20 ids are
				// needed.
				if (userDO != null && userDO.getMyFavIds() != null
						&& userDO.getMyFavIds().size() > 0
						&& userDO.getMyFavIds().size() > GlobalConstant.PAGE_SIZE.LIKE_CARD_SIZE
								* (currentPage - 1)) {
					// 打开等待框
					handler.sendMessage(Message.obtain(handler, HAND_ACTION_SHOW_LOAD_FOOTER_VIEW));
					MobileGetUserFavListRequest request = new MobileGetUserFavListRequest();
					request.setUserId(userDO.getUserId());
					request.setToken(userDO.getToken());
					request.setPageSize(GlobalConstant.PAGE_SIZE.LIKE_CARD_SIZE);
					request.setPageNo(currentPage);
					GarrezaDefaultClient client = new GarrezaDefaultClient();
					MobileGetUserFavListResponse response = client
							.execute(request);
					// On failure the error text goes to a toast and currentPage is unchanged, so
					// the next scroll retries the same page.
					if (response.isSuccess()) {
						List<MyBriefCard> cards = toMyBriefCards(response
								.getBriefCards());
						System.out
								.println(new StringBuilder("从网络加载喜欢的卡片数据成功,共计")
										.append(cards != null ? cards.size() : 0)
										.append("条数据").toString());
						// An empty or null page ends paging: the flag is released and the footer
						// dismissed without advancing currentPage.
						if (cards != null && cards.size() > 0) {
							// currentPage is advanced on this worker thread before the cards are
							// posted to the handler.
							currentPage = currentPage + 1;
							if (isInit) {
								writeDB(cards);
							}
							// 关闭等待框，正常加载数据
							handler.sendMessage(Message.obtain(handler,
									HAND_ACTION_ADD_LIKED_CARDS, cards));
						} else {
							// 释放锁开始等待
							loading = Boolean.FALSE;
							// 关闭等待框，无数数据加载
							handler.sendMessage(Message.obtain(handler, HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
							return;
						}
					} else {
						// 加载失败，传递错误信息
						handler.sendMessage(Message.obtain(handler,
								HAND_ACTION_SHOW_TOAST, response.getErrorMsg()));
					}
					// 关闭等待框
					handler.sendMessage(Message.obtain(handler, HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
					// 释放锁开始等待
					loading = Boolean.FALSE;
				} else {
					// 释放锁开始等待
					loading = Boolean.FALSE;
				}
			}
		}
	}

	// 同步缓存数据到数据库
	public void writeDB(List<MyBriefCard> cards) {
		// Insertion runs only if deleting the old liked rows succeeds, so a failed delete leaves
		// the previous rows in place. Null or empty input changes nothing.
		if (cards != null && cards.size() > 0) {
			BriefCardManager manager = new BriefCardManager();
			// 第一步，删除喜欢类型下的card
			if (manager.deleteMyBriefCardByAreaType(
					GlobalConstant.BriefCardType.MY_LIKED.getCode(), getBaseContext())) {
				// 第二步，插入cards到喜欢类型下
				manager.insertMyBriefCards(cards,
						GlobalConstant.BriefCardType.MY_LIKED.getCode(), getBaseContext());
			}
		}
	}

	// 网络返回的优惠券转换成本地数据库的优惠券
	public List<MyBriefCard> toMyBriefCards(List<BriefCard> briefCards) {
		// Returns null, not an empty list, for null or empty input, and callers check for null.
		// Ten fields of each card are copied in list order.
		List<MyBriefCard> myCards = null;
		if (briefCards != null && briefCards.size() > 0) {
			myCards = new ArrayList<MyBriefCard>();
			for (BriefCard card : briefCards) {
				MyBriefCard mbCard = new MyBriefCard();
				mbCard.setCardId(card.getCardId());
				mbCard.setCardName(card.getCardName());
				mbCard.setCardType(card.getCardType());
				mbCard.setDenomination(card.getDenomination());
				mbCard.setEndDate(card.getEndDate());
				mbCard.setMerchant(card.getMerchant());
				mbCard.setMoneyCondition(card.getMoneyCondition());
				mbCard.setOriginalPicUrl(card.getOriginalPicUrl());
				mbCard.setShopId(card.getShopId());
				mbCard.setTotalCount(card.getTotalCount());
				myCards.add(mbCard);
			}
		}
		return myCards;
	}

}
