/*
 * Shows postage cards as a tab of the home screen. dealListView attaches the adapter and scroll
 * listener and starts two background threads, one for the first card page and one for the
 * promotion banner. The first page comes from the network and is written to the local database,
 * and when the request fails the cached cards are shown instead. Later pages load through the
 * scroll listener, which sets the shared loading flag before starting a task; every result reaches
 * the list as a message to the inherited handler, and currentPage advances only when cards arrive.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.BriefCardManager;
import com.solmevel.garreza.mobile.widgets.PostageCoupleCardApater;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.code.GarrezaCardCode;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.request.MobileCardsQueryRequest;
import com.garreza.api.response.MobileCardsQueryResponse;

import java.util.List;

/**
 * 卷搜搜手机客户端 - Introduction: 邮费模块页面
 */
public class PostageActivity extends HomeActivity {
	
	
	/**
	 * 功能简介:
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 功能简介: activity销毁时释放掉listview中的图片
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.imageLoader != null) {
			this.imageLoader.destroy();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "PostageActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		// 加入Activity管理列表
		getGarrezaApplication().addActivity(this);
		context = this;
		this.dealCardTab();
	};
	
	@Override
	protected void dealCardTab() {
		super.dealCardTab();
		// Marks the free-postage tab as the selected one and clears the coupon tab background.
		this.couponCardTab.setBackgroundDrawable(null);
		this.freePostalCardTab.setBackgroundResource(R.drawable.common_switch_tab_selected_bg);
	};
	
	@Override
	protected void dealListView() {
		this.listView.setOnScrollListener(new CardOnScrollListener());
		this.adapter = new PostageCoupleCardApater(this,this.briefCards, this.listView,handler,imageLoader);
		this.listView.setAdapter(this.adapter);
		// 加载邮费列表数据
    	new Thread(new LoadPostageCardsTask(true)).start();
    	// 加载广告条
    	new Thread(new LoadPromotionVies()).start();
	};
	
	/**
	 * 功能简介:缓存数据到本地sqlite数据库
	 * @param cards
	 */
	public void writeDB(List<BriefCard> cards){
		// Returns before the delete, so an empty result never wipes the cached cards.
		if(cards == null || cards.size() <= 0){
			return;
		}
		BriefCardManager manager = new BriefCardManager();
		// Cards are inserted only after the old POSTAGE rows were deleted successfully.
		if(manager.deleteBriefCardByAreaType(GlobalConstant.BriefCardType.POSTAGE.getCode(),this.getBaseContext())){
			manager.insertBriefCards(cards, GlobalConstant.BriefCardType.POSTAGE.getCode(),this.getBaseContext());
		}
	}
	
	/**
	 * 
	 * Introduction 加载邮费商品信息
	 */
	private class LoadPostageCardsTask implements Runnable{
    	
    	private boolean isInit;
    	
    	public LoadPostageCardsTask(boolean isInit){
    		this.isInit = isInit;
    	}
		/**
		 * 功能简介:
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try{
				// Set at the start of both paths; each path clears it again after its last handler
				// message.
				loading = true;
				List<BriefCard> cards = null;
				BriefCardManager bcm = null;
				if(this.isInit){
					// 添加loading
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_PROGRESS_BAR));
					MobileCardsQueryRequest request = new MobileCardsQueryRequest();
					request.setCardType((byte)GarrezaCardCode.POSTAGE.getCode());
					request.setPageNo(currentPage);
					request.setPageSize((int) GlobalConstant.PAGE_SIZE.POSTAGE_LIST_PAGE_SIZE);
					GarrezaDefaultClient client = new GarrezaDefaultClient();
					MobileCardsQueryResponse response = client.execute(request);
					if(response.isSuccess()){
						cards = response.getBriefCards();
						if(cards !=null && cards.size()>0){
							// The first page is cached before it is shown, so the database always
							// holds the latest first page fetched.
							writeDB(cards);
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_CARDS,cards));
							currentPage++;
						}else{
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_BLANK_CONTENT));
						}
					}else{
						// 网络失败时读取本地缓存
						bcm = new BriefCardManager();
						// On a failed request the cached cards are shown and currentPage still
						// advances, so the next scroll asks the server for page 2.
						cards = bcm.getBriefCards(GlobalConstant.BriefCardType.POSTAGE.getCode(), getBaseContext());
						if(cards !=null && cards.size()>0){
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_CARDS,cards));
							currentPage++;
						}else{
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_BLANK_CONTENT));
							// The error toast appears only when both the network and the cache
							// gave no cards.
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,response.getErrorMsg()));
						}
					}
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
					loading = false;
				}else{
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_LOAD_FOOTER_VIEW));
					try{
						// Waits 1.5 s after asking for the loading footer before the request starts.
						Thread.sleep(1500);
					}catch(Exception e){
						
					}
					// On failure getRemoteBriefCards has already sent its own toast and returns
					// null, which here also sends the blank-content message.
					cards = getRemoteBriefCards();
					if(cards != null && cards.size()>0){
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_CARDS,cards));
						currentPage++;
					}else{
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_BLANK_CONTENT));
					}
					// 移除加载loading
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
					loading = false;
				}
			}catch(Exception e){
				Log.e("postageActivity",e.getMessage());
			}
			
		}
    }
	
	/**
	 * 
	 * Introduction 邮费信息从网络重新读取
	 */
	public List<BriefCard> getRemoteBriefCards() {
		// Builds the same request as the first-page path from the current currentPage, without
		// touching the database.
		MobileCardsQueryRequest request = new MobileCardsQueryRequest();
		request.setCardType((byte)GarrezaCardCode.POSTAGE.getCode());
		request.setPageNo(currentPage);
		request.setPageSize((int) GlobalConstant.PAGE_SIZE.POSTAGE_LIST_PAGE_SIZE);
		GarrezaDefaultClient client = new GarrezaDefaultClient();
		List<BriefCard> briefCards = null;
		MobileCardsQueryResponse response = client.execute(request);
		if (response.isSuccess()) {
			briefCards = response.getBriefCards();
		} else {
			handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, response.getErrorMsg()));
		}
		return briefCards;
	}

	/**
	 * 
	 * Introduction 列表滑动事件监听类
	 */
	private class CardOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滑动到列表底部且当前没有加载时进行列表刷新
			if ((view.getLastVisiblePosition() == view.getCount() - 1) && !loading && briefCards.size() > 8) {
				// Set here, not only in the task, so a second scroll event before the thread runs
				// starts no second load.
				loading = true;
				// 创建线程读取下一段数据
				new Thread(new LoadPostageCardsTask(false)).start();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

}
