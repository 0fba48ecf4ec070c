/*
 * Shows search results for a keyword taken from the launching intent's "keyword" extra. onCreate
 * stores the keyword, and initViews starts a SearchTask on a new thread that calls the search API.
 * The task never touches views itself: it posts message codes to the handler, which shows or hides
 * the progress dialog and the no-result view and passes the SearchResult to freshSearchResult.
 * freshSearchResult refills the shared results list that the adapter built in dealListView reads,
 * then tells the adapter to redraw.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.solmevel.garreza.mobile.widgets.ImageLoader;
import com.solmevel.garreza.mobile.widgets.SearchResultAdapter;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.BriefMerchant;
import com.garreza.api.domain.SearchResult;
import com.garreza.api.request.MobileSearchRequest;
import com.garreza.api.response.MobileSearchResponse;

import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseActivity {

	protected LinearLayout headerView, footerView;
	protected ListView listView;
	protected EditText keywords;
	protected ProgressDialog progressDialog;
	protected SearchResultAdapter adapter;
	protected ImageLoader imageLoader;
	/**
	 * Backing list for the adapter. It holds both BriefMerchant and BriefCard objects, which is
	 * why it is typed as Object. It is only changed from main-thread code: initViews and
	 * freshSearchResult.
	 */
	protected final LinkedList<Object> results = new LinkedList<Object>();
	protected Button searchBtn;

	protected String kw;
	protected View noResult;
	protected TextView showTitle;

	/**
	 * Message codes the handler switches on. Each value must stay distinct, or two actions would
	 * collide.
	 */
	public static final int HAND_ACTION_SHOW_TOAST = 12;
	public static final int HAND_ACTION_SHOW_SEARCH_RESULT = 13;
	public static final int HAND_ACTION_SHOW_PROGRESS_BAR = 14;
	public static final int HAND_ACTION_DISMISS_PROGRESS_BAR = 15;
	public static final int HAND_ACTION_SHOW_BLANK_CONTENT = 16;
	public static final int HAND_ACTION_HIDE_BLANK_CONTENT = 17;

	private View signinBack;
	/**
	 * A Handler built without a Looper binds to the thread that constructs it, which here is the
	 * main thread. That lets handleMessage update views for messages posted by the worker thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理返回的信息
			switch (msg.what) {
			case HAND_ACTION_SHOW_TOAST:
				String str = (String) msg.obj;
				CustormToast.centerToast(SearchActivity.this, 500, str, getLayoutInflater());
				break;
			// A successful search both renders the rows and closes the dialog. A failed search
			// only gets HAND_ACTION_DISMISS_PROGRESS_BAR.
			case HAND_ACTION_SHOW_SEARCH_RESULT:
				SearchResult result = (SearchResult) msg.obj;
				freshSearchResult(result);
				progressDialog.dismiss();
				break;
			case HAND_ACTION_SHOW_PROGRESS_BAR:
				progressDialog.show();
				break;
			case HAND_ACTION_DISMISS_PROGRESS_BAR:
				progressDialog.dismiss();
				break;
			case HAND_ACTION_SHOW_BLANK_CONTENT:
				noResult.setVisibility(View.VISIBLE);
				break;
			case HAND_ACTION_HIDE_BLANK_CONTENT:
				noResult.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", SearchActivity.class.getSimpleName() + ".OnCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_nav_two);
		getWindow().setBackgroundDrawable(null);
		this.getGarrezaApplication().addActivity(this);
		imageLoader = getGarrezaApplication().getImageLoaderInstance();
		// Null if the extra is absent. The value is used as-is for the title and for the request
		// keywords.
		kw = this.getIntent().getStringExtra("keyword");
		initViews();
		dealListView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default handling runs first, and then BrandWallActivityNew is opened, so Back from
		// here always leads to the brand wall.
		Intent i = new Intent(getBaseContext(), BrandWallActivityNew.class);
		startActivity(i);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog so it does not outlive the activity's window.
		progressDialog.dismiss();
		if (imageLoader != null) {
			imageLoader.destroy();
		}
	}

	private void initViews() {
		signinBack = this.findViewById(R.id.sign_back);
		signinBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView = this.findViewById(R.id.search_listview);
		// Header and footer are added here, before dealListView sets the adapter. Older Android
		// versions require that order.
		addHeaderAndFooterView();
		showTitle = findViewById(R.id.nav_text);
		showTitle.setText(kw);
		results.clear();
		new Thread(new SearchTask(kw)).start();
		progressDialog = new ProgressDialog(this, R.style.ContentOverlay);
		progressDialog.setMessage("正在搜索...");
		noResult = this.findViewById(R.id.search_no_result);
	}

	protected void dealListView() {
		adapter = new SearchResultAdapter(this, listView, imageLoader, handler, results);
		listView.setAdapter(adapter);
	}

	protected void freshSearchResult(SearchResult result) {
		// && binds tighter than ||, so the blank view is chosen when the result is null or when
		// both lists are null or empty. For example, 0 cards and 3 merchants still shows 3 rows.
		if (result == null || (result.getBriefCards() == null || result.getBriefCards().size() <= 0)
				&& (result.getBriefMerchants() == null || result.getBriefMerchants().size() <= 0)) {
			handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_BLANK_CONTENT));
			// On the blank path, results is neither cleared nor re-notified, so any earlier rows
			// stay in the adapter.
			return;
		}
		List<BriefCard> cards = result.getBriefCards();
		List<BriefMerchant> merchants = result.getBriefMerchants();
		// Merchants go in first, then cards. With 2 merchants and 3 cards, adapter positions 0–1
		// are merchants and 2–4 are cards. The header view shifts ListView positions by one.
		results.clear();
		if (merchants != null && merchants.size() > 0) {
			for (BriefMerchant bm : merchants) {
				results.addLast(bm);
			}
		}
		if (cards != null && cards.size() > 0) {
			for (BriefCard bc : cards) {
				results.addLast(bc);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void addHeaderAndFooterView() {
		// Thin strips in the page background colour, placed above and below the list. Each is
		// given list layout params, which the 16-pixel size is then set on.
		headerView = new LinearLayout(this.getBaseContext());
		footerView = new LinearLayout(this.getBaseContext());
		headerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(0, 0));
		footerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(0, 0));
		android.view.ViewGroup.LayoutParams headerLayoutParams = headerView.getLayoutParams();
		android.view.ViewGroup.LayoutParams footerLayoutParams = footerView.getLayoutParams();
		if (headerLayoutParams != null) {
			headerLayoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			headerLayoutParams.height = 16;
		}
		if (footerLayoutParams != null) {
			footerLayoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			footerLayoutParams.height = 16;
		}
		headerView.setBackgroundResource(R.color.home_bg);
		footerView.setBackgroundResource(R.color.home_bg);
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
	}

	/**
	 * Runs on a worker thread because client.execute blocks for the network round trip.
	 */
	private class SearchTask implements Runnable {
		private String kw;

		public SearchTask(String kw) {
			this.kw = kw;
		}

		@Override
		public void run() {
			// Progress is shown and any earlier blank view is hidden before the request is sent.
			handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_PROGRESS_BAR));
			handler.sendMessage(handler.obtainMessage(HAND_ACTION_HIDE_BLANK_CONTENT));
			MobileSearchRequest request = new MobileSearchRequest();
			request.setKeywords(kw);
			request.setCardCount(GlobalConstant.PAGE_SIZE.SEARCH_RESULT_CARD_SIZE);
			request.setMerchantCount(GlobalConstant.PAGE_SIZE.SEARCH_RESULT_MERCHANT_SEIZE);
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileSearchResponse response = client.execute(request);
			// On failure only the dialog is closed. No toast or blank view is shown.
			if (response.isSuccess()) {
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_SEARCH_RESULT, response.getSearchResult()));
			} else {
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_PROGRESS_BAR));
			}
		}
	}
}
