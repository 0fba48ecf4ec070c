/*
 * Shows a wall of brands, three to a row, and loads more pages as the user scrolls near the
 * bottom. Each load runs a LoadHotBrands runnable on a new thread. It posts what-coded messages to
 * BrandWallHandler, which appends rows and toggles the progress dialog, loading footer, toast and
 * no-data view on the main looper. The first page is taken from the application's cached list,
 * then the local database, then the network; later pages come only from the network, and the first
 * network page is also written to the database. onStop moves the list, scroll position and page
 * counter aside and releases cached bitmaps, and onResume puts them back.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.MerchantBrandManager;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.ImageSizeUtil;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.solmevel.garreza.mobile.widgets.ImageLoader;
import com.solmevel.garreza.mobile.widgets.TripleMerchantAdapter;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.Brand;
import com.garreza.api.domain.BriefMerchant;
import com.garreza.api.request.MobileGetBrandsRequest;
import com.garreza.api.response.MobileGetBrandsResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BrandWallActivity extends MainPageActivity {

	/**
	 * The ScrollView's first child; its measured height is compared with the scroll position to
	 * detect that the bottom is near.
	 */
	private View scrollContent;
	/**
	 * Pages shown so far: the cached first page or a non-empty network page adds one, so the first
	 * request asks for page 1 and the next for page 2.
	 */
	public Integer pageNo = 0;
	/**
	 * Brands asked for per network request; onStop sets it back to 36.
	 */
	public Integer pageSize = 36;
	private ImageLoader imageLoader;
	private ListView brandsListView;
	/**
	 * Backing list shared with every TripleMerchantAdapter built in the handler; it is only
	 * appended on the main thread and emptied in onStop.
	 */
	private final LinkedList<BriefMerchant> merchants = new LinkedList<BriefMerchant>();
	private ProgressDialog progressDialog;
	/**
	 * Allows one load at a time: dealListView and the touch listener clear it before starting a
	 * load and LoadHotBrands sets it back in its finally block.
	 */
	private Boolean isGet = true;
	protected View commonFooter;
	private Handler handler;
	private LinearLayout noDataView;
	private ScrollView scrollView;
	private TripleMerchantAdapter adapter;
	private EditText searchKeyword;
	private Button searchButton;
	/**
	 * Copy of merchants kept from onStop to onResume while the live list is empty; null when
	 * nothing is pending.
	 */
	private LinkedList<BriefMerchant> savedInstance;
	private int scrollY;
	private int savedPageNo;
	/**
	 * Values of Message.what sent to BrandWallHandler by the loader thread and the touch listener.
	 */
	public static final int HAND_ACTION_RESET_LIST_VIEW = 1;
	public static final int HAND_ACTION_SHOW_PROGRESS_BAR = 2;
	public static final int HAND_ACTION_DISSMISS_PROGRESS_BAR = 3;
	public static final int HAND_ACTION_SHOW_TOAST = 4;
	public static final int HAND_ACTION_BLANK_CONTENT = 5;
	public static final int HAND_ACTION_SHOW_LOAD_FOOTER_VIEW = 6;
	public static final int HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW = 7;
	private int brandCommonVmargin = 8;// 品牌图片的上下外边距
	private int brandCommonHmargin = 8;// 品牌图片的左右外边距
	private int brandFirstVmargin = 12;// 品牌列表第一行的上外边距
	private int brandLastVmargin = 12;// 品牌列表最后一行的下外边距
	private int brandPicHeight = 0;// 品牌图片的高度
	/**
	 * With picRatioHeight this gives a 120:90, that is 4:3, width-to-height shape for each
	 * picture.
	 */
	private float picRatioWidth = 120;// 品牌图片的宽度所占比例
	private float picRatioHeight = 90;// 品牌图片的高度所占比例

	/**
	 * Acts only after onStop saved data. The adapter already exists then, because merchants can
	 * only be non-empty after a reset message built one.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (savedInstance != null) {
			merchants.addAll(savedInstance);
			savedInstance = null;
			adapter.notifyDataSetChanged();
			scrollView.scrollTo(0, scrollY);
			scrollY = 0;
			pageNo = savedPageNo;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("BrandWallActivity-Stop");
		// Skipped when nothing was loaded. Otherwise the list is emptied and the adapter notified
		// before the bitmap cache is released, and pageNo is kept in savedPageNo for onResume.
		if (imageLoader != null && merchants.size() > 0) {
			savedInstance = new LinkedList<BriefMerchant>();
			savedInstance.addAll(merchants);
			scrollY = scrollView.getScrollY();
			merchants.clear();
			savedPageNo = pageNo;
			pageNo = 0;
			pageSize = 36;
			adapter.notifyDataSetChanged();
			imageLoader.releaseBitmapCache();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "BrandWallActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.brand_wall);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.home_nav);

		getWindow().setBackgroundDrawable(null);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getGarrezaApplication().addActivity(BrandWallActivity.this);
		BrandWallActivity.context = this;
		initViews();// 加载view元素
		dealNavTab();// 处理底部导航
		// Both sizes are computed before dealListView starts the first load, so getHeightListView
		// already works in pixels when rows arrive.
		computeBrandPicHeight();// 计算品牌图片的高度
		computeBrandVMargins();// 计算上下或左右的Margin
		dealListView();
	}

	private void initViews() {
		this.commonFooter = this.getLayoutInflater().inflate(R.layout.footer_loading_bar, null);
		brandsListView = this.findViewById(R.id.brand_listview);
		progressDialog = new ProgressDialog(this, R.style.ContentOverlay);
		progressDialog.setMessage("正在加载数据...");
		noDataView = this.findViewById(R.id.no_data);
		scrollView = this.findViewById(R.id.scroll_view);
		scrollContent = scrollView.getChildAt(0);
		// 滚动到底部附近时加载更多
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Fires when the content's bottom is within 20 px of the visible bottom. For
				// example, content 2000 px, view 800 px and scrollY 1180 give 1980 <= 1980.
				// Returning false leaves scrolling to the ScrollView.
				if (isGet && scrollView != null && BrandWallActivity.this.scrollContent != null
						&& (BrandWallActivity.this.scrollContent.getMeasuredHeight() - 20) <= (scrollView.getScrollY() + scrollView
								.getHeight())) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_LOAD_FOOTER_VIEW));
					// Cleared before the thread starts so further touches during the load start no
					// second one.
					isGet = false;
					new Thread(new LoadHotBrands()).start();
				}
				return false;
			}
		});

		searchKeyword = this.findViewById(R.id.search_keyword);
		searchButton = this.findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String kw = BrandWallActivity.this.searchKeyword.getText().toString();
				// A blank keyword only shows a toast; otherwise the field is cleared and the
				// keyword is passed to SearchActivity under "keyword".
				if (StringUtil.isBlank(kw)) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "查询条件不能为空"));
				} else {
					Intent intent = new Intent(BrandWallActivity.this.getBaseContext(), SearchActivity.class);
					intent.putExtra("keyword", kw);
					BrandWallActivity.this.searchKeyword.setText(null);
					BrandWallActivity.this.startActivity(intent);
					BrandWallActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				}
			}
		});
	}

	/**
	 * Rows of three, rounded up: 7 merchants give 7/3 = 2 plus 1 for the remainder, so 3 rows; an
	 * empty list gives 0.
	 */
	public int getListViewItemCount() {
		int count = 0;
		if (merchants != null && merchants.size() > 0) {
			int total = merchants.size();
			count = total / 3;
			int rem = total % 3;
			if (rem != 0) {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * 处理列表
	 */
	private void dealListView() {
		// Bound to the main looper so UI work posted from the loader thread runs there; it must
		// exist before the thread starts.
		handler = new BrandWallHandler(this.getMainLooper());
		imageLoader = getGarrezaApplication().getImageLoaderInstance();
		isGet = false;
		new Thread(new LoadHotBrands()).start();
	}

	private class LoadHotBrands implements Runnable {

		public void run() {
			try {
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_PROGRESS_BAR));
				// For the first page, sources are tried in order: the application's cached list, then
				// the local database, then the network; later pages come from the network only.
				List<BriefMerchant> datas = getGarrezaApplication().getHotBrands();
				if (pageNo == 0 && datas != null && datas.size() > 0) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_RESET_LIST_VIEW, datas));
					pageNo++;
					return;
				}
				MerchantBrandManager brandManager = new MerchantBrandManager();
				List<BriefMerchant> storedDatas = brandManager.getBriefMerchants(
						GlobalConstant.BriefMerchantType.BRAND_WALL.getCode(), BrandWallActivity.this.getBaseContext());
				if (pageNo == 0 && storedDatas != null && storedDatas.size() > 0) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_RESET_LIST_VIEW, storedDatas));
					pageNo++;
					return;
				}
				MobileGetBrandsRequest request = new MobileGetBrandsRequest();
				// Network pages are 1-based: with pageNo 0 this asks for page 1, and after a
				// cached first page (pageNo 1) it asks for page 2.
				request.setPageNo(pageNo + 1);
				request.setPageSize(pageSize);
				GarrezaDefaultClient client = new GarrezaDefaultClient();
				MobileGetBrandsResponse response = client.execute(request);

				if (response.isSuccess()) {
					// toBriefMerchant returns null for an empty brand list, which is handled the
					// same as an empty result.
					List<BriefMerchant> netDatas = toBriefMerchant(response.getBrands());
					if (netDatas != null && netDatas.size() > 0) {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_RESET_LIST_VIEW, netDatas));
						pageNo++;
						// Only the first page is stored, as the database is read back as page 1.
						if (pageNo == 1) {
							writeDB(netDatas);
						}
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
					} else {
						// An empty page leaves pageNo unchanged and shows the no-data view.
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_BLANK_CONTENT));
					}
				} else {
					// A failed response shows the server's error message in a toast.
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, response.getErrorMsg()));
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
				}
			} catch (Exception e) {
				// Exceptions, including a null response or a network error, are only logged; the
				// finally block below still runs.
				Log.e("brandWall", String.valueOf(e.getMessage()));
			} finally {
				// Runs on success, cached data, empty result and exception alike, so a failed load
				// does not block later ones and leaves no loading footer behind.
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
				isGet = true;
			}
		}

	}

	/**
	 * Replaces the stored brand-wall rows; the new rows are inserted only if the delete reports
	 * success. It is called on the loader thread.
	 */
	public void writeDB(List<BriefMerchant> merchants) {
		MerchantBrandManager mbManager = new MerchantBrandManager();
		boolean flag = mbManager.deleteMerchantBrandsByAreaType(GlobalConstant.BriefMerchantType.BRAND_WALL.getCode(),
				BrandWallActivity.this);
		if (flag) {
			mbManager.insertMerchantBrands(getBaseContext(), merchants,
					GlobalConstant.BriefMerchantType.BRAND_WALL.getCode());
		}
	}

	@Override
	protected void dealNavTab() {
		super.dealNavTab();
		brandWallBtn.setBackgroundResource(R.drawable.search_hover);
	}

	/**
	 * Copies the id, name as merchant name, and a resized picture URL from each Brand. It returns
	 * null, not an empty list, when given null or no brands.
	 */
	public static List<BriefMerchant> toBriefMerchant(List<Brand> brands) {
		List<BriefMerchant> bms = null;
		if (brands != null && brands.size() > 0) {
			bms = new ArrayList<BriefMerchant>();
			for (Brand b : brands) {
				BriefMerchant tmp = new BriefMerchant();
				tmp.setBrandPicUrl(ImageSizeUtil.GetImgSize100(b.getBrandPicUrl()));
				tmp.setMerchantId(b.getMerchantId());
				tmp.setMerchantName(b.getBrandName());
				bms.add(tmp);
			}
		}
		return bms;
	}

	/**
	 * Sums picture heights, two common margins for each inner gap, the first and last margins, and
	 * dividers between rows. For example, 3 rows with picture 150, common 16, first and last 24
	 * and divider 2 give 450 + 64 + 48 + 4 = 566. One row uses only first + last + picture.
	 */
	public int getHeightListView(int itemCount) {
		int height = 0;
		if (itemCount <= 0) {
			height = 0;// 没有数据的时候
		} else if (itemCount == 1) {
			height = this.brandFirstVmargin + this.brandLastVmargin + this.brandPicHeight;// 只有一行的时候
		} else {
			int dividerHeight = brandsListView.getDividerHeight() * (itemCount - 1);// 获取divider的高度
			height = this.brandPicHeight * itemCount + this.brandCommonVmargin * (itemCount - 1) * 2
					+ this.brandFirstVmargin + this.brandLastVmargin + dividerHeight;
		}
		return height;
	}

	/**
	 * Converts the dp values in place, so it must run once; a second call would scale them again.
	 */
	private void computeBrandVMargins() {
		this.brandCommonVmargin = DisplayUtil.dip2px(this, this.brandCommonVmargin);
		this.brandFirstVmargin = DisplayUtil.dip2px(this, this.brandFirstVmargin);
		this.brandLastVmargin = DisplayUtil.dip2px(this, this.brandLastVmargin);
		this.brandCommonHmargin = DisplayUtil.dip2px(this, this.brandCommonHmargin);
	}

	private void computeBrandPicHeight() {
		// The display width minus 73 dp is split into three columns, and height = width × 90/120.
		// For example, 720 px minus 146 px gives 191.3 px, so the height is 143 px.
		float pw = (DisplayUtil.getDisplayWidth(this) - DisplayUtil.dip2px(this, 73.0f)) / 3.0f;
		float ratio = picRatioWidth / picRatioHeight;
		this.brandPicHeight = (int) (pw / ratio);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the loader obtained from the application in dealListView.
		if (imageLoader != null) {
			imageLoader.destroy();
		}
	}

	/**
	 * Runs every UI change requested by the loader thread and touch listener on the main looper.
	 */
	private class BrandWallHandler extends Handler {

		public BrandWallHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HAND_ACTION_RESET_LIST_VIEW:
				List<BriefMerchant> newMerchants = (List<BriefMerchant>) message.obj;
				// An empty or null list is ignored. Otherwise rows are appended, a new adapter is
				// built over the whole list, the ListView is given an explicit height fitting all
				// rows, and the dialog is dismissed.
				if (newMerchants != null && newMerchants.size() > 0) {
					merchants.addAll(newMerchants);
					adapter = new TripleMerchantAdapter(BrandWallActivity.this, merchants, imageLoader, handler);
					brandsListView.setAdapter(adapter);
					int height = getHeightListView(getListViewItemCount());
					ViewGroup.LayoutParams params = brandsListView.getLayoutParams();
					params.height = height;
					brandsListView.setLayoutParams(params);
					progressDialog.dismiss();
				}
				break;
			case HAND_ACTION_SHOW_PROGRESS_BAR:
				progressDialog.show();
				break;
			case HAND_ACTION_DISSMISS_PROGRESS_BAR:
				progressDialog.dismiss();
				break;
			case HAND_ACTION_SHOW_TOAST:
				String str = (String) message.obj;
				CustormToast.centerToast(BrandWallActivity.this.getBaseContext(), 500, str,
						BrandWallActivity.this.getLayoutInflater());
				break;
			case HAND_ACTION_BLANK_CONTENT:
				noDataView.setVisibility(View.VISIBLE);
				break;
			case HAND_ACTION_SHOW_LOAD_FOOTER_VIEW:
				try {
					brandsListView.addFooterView(commonFooter);
					brandsListView.invalidateViews();
					// Moves the selection past the last merchant so the loading footer comes into
					// view.
					brandsListView.setSelection(BrandWallActivity.this.merchants.size() + 1);
				} catch (Exception e) {
				}
				break;
			// It can arrive twice for one load, from the success path and from finally.
			case HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW:
				try {
					brandsListView.removeFooterView(commonFooter);
					brandsListView.invalidateViews();
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}

	}
}
