/*
 * Shows the user's followed merchants as one tab of a profile page, filling the list first from
 * the local database and, when that is empty, from a network request run on a background thread.
 * Scrolling to the last row starts a MerchantBrandTask, which checks the user's subscription id
 * count against currentPage, requests one page and hands the result to the inherited handler as a
 * message. onStop moves the shown rows into saveMerchants and empties the list so cached images
 * can be released, and onResume puts them back at the saved scroll position. The loading flag,
 * currentPage and briefMerchants are shared by the UI thread and the worker threads.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.MerchantBrandManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.widgets.MySubMerchantApater;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.BriefMerchant;
import com.garreza.api.request.MobileGetUserSubListRequest;
import com.garreza.api.response.MobileGetUserSubListResponse;

import java.util.LinkedList;
import java.util.List;

/**
 * 卷搜搜手机客户端 - Introduction: 
 * 我功能模块My@页面
 */
public class MyatProfileActivity extends BaseProfileActivity {
	
	/**
	 * First visible row index recorded by onStop; onResume scrolls back to it and resets it to 0.
	 */
	private int saveSelection;
	
	/**
	 * Rows set aside by onStop, non-null only until the next onResume or freshListView;
	 * isForceFresh counts a non-null value as existing data.
	 */
	private LinkedList<BriefMerchant> saveMerchants;

	public MyatProfileActivity() {
		super();
		this.saveSelection  = 0;
	}

	/**
	 * 功能简介:如果需要保存存储状态可以重写该方法
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 功能简介:如果需要恢复状态请重写该方法
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(this.saveMerchants !=null){
			// The rows go back before setSelection so the saved position points at real rows, and
			// nulling the field stops a later onResume from adding them a second time.
			briefMerchants.addAll(this.saveMerchants);
			this.saveMerchants = null;
			this.merchantAdapter.notifyDataSetChanged();
			this.listView.setSelection(this.saveSelection);
			this.saveSelection = 0;
			System.out.println("MyatProfileActivity恢复数据状态");
		} 
	}
	
	/**
	 * 功能简介:释放连接等一些数据状态
	 * @see android.app.Activity#onStop()
	 */
	protected void onStop(){
		super.onStop();
		// Nothing is saved when the list is empty, so saveMerchants stays null and isForceFresh
		// will ask for a reload.
		if (this.imageLoader != null && this.briefMerchants.size()>0) {
			this.saveSelection = this.listView.getFirstVisiblePosition();
			this.saveMerchants = new LinkedList<BriefMerchant>();
			this.saveMerchants.addAll(briefMerchants);
			// Emptying the list and notifying the adapter happens before the image release, so no
			// shown row still uses the images released next.
			briefMerchants.clear();
			this.merchantAdapter.notifyDataSetChanged();
			// 释放掉不是可见部分的缓存图片
			this.imageLoader.releaseBitmapCacheExclude(this.excludeUrls);
			System.out.println("MyatProfileActivity保存数据状态");
		}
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

	/**
	 * 功能简介:
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "MyatProfileActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		
		getWindow().setBackgroundDrawable(null);
	}
	
	@Override
	public void switchToCurrentTab() {
		 takedTotalNum.setTextColor(normalColor);
	        takedTabLabel.setTextColor(normalColor);
	        
	        likedTabLabel.setTextColor(normalColor);
	        likedTotalNum.setTextColor(normalColor);
	        
	        myatTotalNum.setTextColor(selectedColor);
	        myatTabLabel.setTextColor(selectedColor);
	}

	@Override
	protected void initListView() {
		merchantAdapter = new MySubMerchantApater(this, briefMerchants,imageLoader,handler);
        listView.setAdapter(merchantAdapter);
        // 添加滑动事件
        listView.setOnScrollListener(new OnScrollListener());
	};
	
	@Override
	protected boolean isForceFresh() {
		SharedPreferences commonSps = getSharedPreferences(GlobalConstant.SharedParamKeys.COMMON_SP_NAME,
	                Context.MODE_APPEND);
	        // The refresh flag defaults to false when it has never been stored.
	        boolean forceFresh = commonSps.getBoolean(GlobalConstant.SharedParamKeys.COMMON_MYAT_NEED_REFRESH, false);
	        // 如果当前没有页面数据的情况也需要进行刷新 (unless onStop set the rows aside for onResume)
	        if ((briefMerchants.size() <= 0 && saveMerchants == null) || forceFresh) {
	        	// Writing false back makes a stored refresh request take effect once; the method
	        	// also returns true for an empty page with nothing stashed.
	        	commonSps.edit().putBoolean(GlobalConstant.SharedParamKeys.COMMON_MYAT_NEED_REFRESH, false).commit();
	            forceFresh = true;
	        }
	        return forceFresh;
	}
	
	@Override
	public void freshListView(){
		briefMerchants.clear();
		// Drops the rows onStop stashed, so onResume does not add them again after this load.
		this.saveMerchants = null;
		// After a database hit currentPage becomes 2, so the first scroll load asks the server for
		// the second page.
		currentPage = 1;
		// 如果页面当前没有信息读取数据库,数据库没有时从网络获取
		MerchantBrandManager mbManager = new MerchantBrandManager();
		// 从数据库读取数据
		List<BriefMerchant> merchants = mbManager.getBriefMerchants(GlobalConstant.BriefMerchantType.MY_AT.getCode(),getBaseContext());
		if (merchants != null && merchants.size() > 0) {
			briefMerchants.addAll(merchants);
			merchantAdapter.notifyDataSetChanged();
			currentPage++;
		} else {
			// 从网络获取数据
			new Thread(new MerchantBrandTask(true)).start();
		}
	};
	
	/**
	 * 功能简介:缓存数据到本地sqlite数据库
	 * @param merchants
	 */
	public void writeDB(List<BriefMerchant> merchants) {
		MerchantBrandManager mbManager = new MerchantBrandManager();
		// New rows go in only when the delete of the old MY_AT rows reports success, so the cache
		// is never left holding old and new rows together.
		if (mbManager.deleteMerchantBrandsByAreaType(GlobalConstant.BriefMerchantType.MY_AT.getCode(), this)) {
			mbManager.insertMerchantBrands(getBaseContext(), merchants,GlobalConstant.BriefMerchantType.MY_AT.getCode());
		}
	}
	
	
	/**
	 * 
	 * Introduction 
	 * 加载列表数据的线程任务
	 */
	private class MerchantBrandTask implements Runnable {
		private boolean isInit;

		public MerchantBrandTask(boolean isInit) {
			this.isInit = isInit;
		}

		@Override
		public void run() {
			if (startLoading()) {
				// 获取用户信息
				UserManager userManager = new UserManager();
				UserDO userDO = userManager.existsUser(MyatProfileActivity.this.getBaseContext());
				// Stops without a request when there is no user, no subscription ids, or every id
				// is already covered; with a page size of 10 and 25 ids, page 4 gives (4 - 1) * 10
				// = 30 >= 25.
				if (userDO == null || userDO.getMySubIds() == null || userDO.getMySubIds().size() <= 0
						|| userDO.getMySubIds().size() <= (currentPage - 1)* GlobalConstant.PAGE_SIZE.MYAT_PAGE_SIZE) {
					loading = false;
					return;
				}
				// 添加loading提示到listview
				handler.sendMessage(Message.obtain(handler, HAND_ACTION_SHOW_LOAD_FOOTER_VIEW_NO_SELECT));
				MobileGetUserSubListRequest request = new MobileGetUserSubListRequest();
				request.setUserId(userDO.getUserId());
				request.setToken(userDO.getToken());
				request.setPageNo((int) currentPage);
				request.setPageSize((int) GlobalConstant.PAGE_SIZE.MYAT_PAGE_SIZE);
				// 远程获取数据
				GarrezaDefaultClient client = new GarrezaDefaultClient();

				MobileGetUserSubListResponse response = client.execute(request);
				// 成功
				if (response.isSuccess()) {
					List<BriefMerchant> merchants = response.getBriefMerchants();
					System.out.println("从网络加载我关注的商家数据成功,共计"+(merchants != null ? merchants.size() : 0)+"条数据");
					// An empty successful page leaves currentPage unchanged and only removes the
					// footer.
					if (merchants == null || merchants.size() <= 0) {
						loading = Boolean.FALSE;
						handler.sendMessage(Message.obtain(handler, HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
						return;
					}
					currentPage++;
					// 如果首次加载成功就写入数据库
					if (isInit) {
						writeDB(merchants);
					}
					// 更新列表数据集
					handler.sendMessage(Message.obtain(handler, HAND_ACTION_ADD_MERCHANT_BRAND, merchants));
				} else {
					// On failure currentPage is not advanced, so the next scroll asks for the same
					// page again.
					System.out.println("从网络加载我关注的商家数据成功失败"+response.getErrorMsg());
					// 网络访问失败的提示
					handler.sendMessage(Message.obtain(handler, HAND_ACTION_SHOW_TOAST, response.getErrorMsg()));
				}
				// 删除listview的loading提示
				handler.sendMessage(Message.obtain(handler, HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
				loading = false;
			}

		}

	}

	/**
	 * 
	 * Introduction 列表滑动事件监听
	 */
	private class OnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Runs on every scroll state change, including the start of a scroll, when the last row is
		 * visible and loading is false; this listener does not set loading itself.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滑动到列表底部且当前没有加载时进行列表刷新
			if ((view.getLastVisiblePosition() == view.getCount() - 1) && !loading) {
				// 创建线程读取下一段数据
				new Thread(new MerchantBrandTask(false)).start();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	
}
