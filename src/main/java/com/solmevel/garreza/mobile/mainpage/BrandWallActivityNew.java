/*
 * Shows brands as a three-column waterfall of logos, loading pages from the brand API as the user
 * scrolls to the bottom. ContentTask fetches a page in the background, and its onPostExecute hands
 * each brand to onLoadComplete, which adds it to the shortest column and records that child's
 * bottom edge in pin_mark. The scroll listener walks those recorded edges to reload bitmaps for
 * children coming near the viewport and to recycle those far from it, tracking the loaded range of
 * each column with topIndex and bottomIndex. Loading pauses while a request runs (isCangetNewDate)
 * and stops for good once a short or empty page arrives (isHasDate).
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solmevel.garreza.ViewPull.TryPullToRefreshScrollView;
import com.solmevel.garreza.ViewPull.TryRefreshableView;
import com.solmevel.garreza.bitmap.util.FinalBitmap;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.solmevel.garreza.mobile.widgets.FlowView;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.Brand;
import com.garreza.api.request.MobileGetBrandsRequest;
import com.garreza.api.response.MobileGetBrandsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class BrandWallActivityNew extends MainPageActivity implements FinalBitmap.ImageLoadCompleteListener {

    private static final int DOWNREFRESH = 1;
    private static final int UPREFRESH = 2;
    private EditText searchKeyword;
    private Button searchButton;
    /**
     * Counts brands placed since the last request started. It is compared with totalDataCount, the
     * size of the last page, so a new page is asked for only after the previous one has been fully
     * placed.
     */
    private int currentLoadCount = 0;
    private int totalDataCount = 0;
    /**
     * Sets the number of columns; the column width and every per-column array are sized from it in
     * onCreate.
     */
    private int column_count = 3;
    /**
     * Page size sent to the server, and also the last-page test: a page with fewer brands than
     * this ends loading.
     */
    private int page_count = 36;
    /**
     * Next page number to request, starting at 1; getBrandWall advances it only when a response
     * succeeds.
     */
    private int current_page = 1;
    private FinalBitmap fb; // FinalBitmap
    /**
     * For each column, topIndex and bottomIndex bound the children whose bitmaps are treated as
     * loaded, and lineIndex is the index of the column's last child. A value of -1 in lineIndex or
     * bottomIndex means an empty column, while topIndex starts at 0.
     */
    private int[] bottomIndex;
    private int[] topIndex;
    private int[] lineIndex;


    /**
     * Sum of the measured heights of each column's children, used to pick the shortest column for
     * each new item.
     */
    private int[] column_height;

    private int item_width;
    private Display display;
    private LinearLayout waterfall_container;
    private ArrayList<LinearLayout> waterfall_items;
    private TryPullToRefreshScrollView waterfall_scroll;
    private List<LinkedList<View>> all_screen_view;
    private Context context;

    private TryRefreshableView rv;
    private Dialog pressDialog;
    /**
     * One map per column from child index to the y of that child's bottom edge within the column;
     * the scroll listener compares these edges with the scroll offset.
     */
    private HashMap<Integer, Integer>[] pin_mark = null;
    int scroll_height;
    private int refreshType = UPREFRESH;

    private String tag = "BrandWallActivityNew";
    /**
     * Turns false once a page comes back short, empty or null, after which no further page is
     * requested.
     */
    private Boolean isHasDate = true;
    /**
     * False while a request is in flight, so reaching the bottom again cannot start a second
     * request.
     */
    private Boolean isCangetNewDate = true;
    private  ContentTask task=new ContentTask(this);
    protected static final String TAG = "MainActivity";
    /**
     * 品牌图片的高和宽
     */
    private int brandPicHeight=0;
    private int brandPicWidth=0;
    /**
     * Width-to-height ratio of a logo; 120 by 90 makes each logo three quarters as tall as it is
     * wide.
     */
    private float picRatioWidth = 120;
    private float picRatioHeight = 90;


    /**
     * The order matters here: the dialog must exist before InitLayout, whose first
     * AddItemToContainer shows it; pin_mark must be allocated before initialize fills it; and the
     * logo size must be computed before any item is placed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.brand_wall_new);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.home_nav);
        //启动activity时不自动弹出软键盘
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getGarrezaApplication().addActivity(this);
        //loading 数据提示框
        showRoundProcessDialog(this, R.layout.loading_process_dialog_icon);
        //初始化组件
        dealNavTab();
        all_screen_view = new ArrayList<LinkedList<View>>();
        display = this.getWindowManager().getDefaultDisplay();
        // Each column gets an equal share of the screen, for example 720 px / 3 = 240 px.
        item_width = display.getWidth() / column_count;
        column_height = new int[column_count];
        context = this;
        pin_mark = new HashMap[column_count];
        fb = new FinalBitmap(this).init();
        fb.setCompleteListener(this);
        computeBrandPicHeight();
        initialize();
        InitLayout();
    }

    /**
     * Only builds the loading dialog; AddItemToContainer shows it when a request starts and
     * onPostExecute cancels it.
     */
    public void showRoundProcessDialog(Context mContext, int layout) {
        pressDialog = new Dialog(mContext, R.style.griddle_start);
        pressDialog.setCanceledOnTouchOutside(true);
        pressDialog.setContentView(layout);
    }

    /**
     * 计算品牌墙图片的高度・即h
     */
    private void computeBrandPicHeight() {
        // Splits the screen width, less a 73 dp margin, into three. With a 720 px screen and a
        // margin of 146 px, pw = (720 - 146) / 3 = 191.33.
        float pw=(DisplayUtil.getDisplayWidth(this)-DisplayUtil.dip2px(this, 73.0F))/3.0F;
        float ratio=picRatioWidth/picRatioHeight;
        // Height = width / (120 / 90), so 191.33 gives 143 after truncation, with a width of 191.
        this.brandPicHeight=(int)(pw/ratio);
        this.brandPicWidth=(int)pw;
    }

    /**
     * Resets the per-column indexes to the empty state and gives each column a fresh edge map.
     */
    private void initialize() {
        lineIndex = new int[column_count];
        bottomIndex = new int[column_count];
        topIndex = new int[column_count];
        for (int i = 0; i < this.column_count; i++) {
            lineIndex[i] = -1;
            bottomIndex[i] = -1;
            this.pin_mark[i] = new HashMap<Integer, Integer>();
        }
    }

    private void InitLayout() {
        this.searchKeyword = this.findViewById(R.id.search_keyword);
        this.searchButton = this.findViewById(R.id.search_button);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank keyword shows a toast; otherwise the keyword is passed to SearchActivity
                // and the field is cleared before leaving.
                String kw = searchKeyword.getText().toString();
                if (StringUtil.isBlank(kw)) {
                    CustormToast.centerToast(getBaseContext(), 500, "搜索对象不能为空",
                            getLayoutInflater());
                } else {
                    Intent intent = new Intent(getBaseContext(),SearchActivity.class);
                    intent.putExtra("keyword", kw);
                    searchKeyword.setText(null);
                    startActivity(intent);
                    overridePendingTransition(R.anim.alpha_enter,R.anim.alpha_exit);
                }
            }
        });
        waterfall_scroll = findViewById(R.id.waterfall_scroll);
        rv= findViewById(R.id.trymyRV);
        //设置Scroll View
        rv.sv=this.waterfall_scroll;
        //设置刷新监听器
        rv.setRefreshListener(new TryRefreshableView.RefreshListener(){
            @Override
            public void onDownRefresh() {
            }
        });
        //设置滚到底部,加载下一页数据
        rv.setOnBottomListener(new TryRefreshableView.OnBottomListener(){
            @Override
            public void onBottom() {
                if(rv.mRefreshState != 4 ) {
                    // Asks for current_page, which already points at the next page because
                    // getBrandWall advanced it after the last success.
                    AddItemToContainer(current_page, page_count);
                }
            }
        });

        this.waterfall_scroll.setOnScrollListener(new TryPullToRefreshScrollView.OnScrollListener() {
            @Override
            public void onAutoScroll(int l, int t, int oldl, int oldt) {
                try {
                    if (pin_mark.length > 0) {
                        // Measured on each scroll event; the load and recycle windows are
                        // multiples of this viewport height.
                        scroll_height = waterfall_scroll.getMeasuredHeight();
                        Log.d(TAG, "scroll_height:" + scroll_height);

                        if (t > oldt)// 滑动条向下滑
                        {
                            // Nothing is loaded or recycled until the view has scrolled past two
                            // screen heights. Each call reloads every child that has come into
                            // range, and recycles at most one child per column.
                            if (t > scroll_height * 2) {
                                for (int k = 0; k < column_count; k++) {
                                    LinearLayout localLinearLayout = waterfall_items.get(k);
                                    // With a viewport of 800 and t = 2000, children whose bottom
                                    // edge is at or above 4400 are brought into the loaded range,
                                    // and their bitmaps are reloaded if recycled.
                                    while (bottomIndex[k] < lineIndex[k] && pin_mark[k].get(Math.min(bottomIndex[k] + 1, lineIndex[k])) <= scroll_height * 3 + t) {
                                        FlowView picView = (FlowView) (localLinearLayout.getChildAt(Math.min(bottomIndex[k] + 1, lineIndex[k])).findViewById(R.id.news_pic));
                                        if (picView.bitmap == null && !TextUtils.isEmpty(picView.get_url())) {
                                            // 显示图片
                                            fb.reloadLoadPic(picView, picView.get_url());
                                        }
                                        bottomIndex[k] = Math.min(bottomIndex[k] + 1, lineIndex[k]);//加入显示列表
                                    }
                                    // The top child is recycled only when its bottom edge lies
                                    // more than two viewports above t, below 400 in the example
                                    // above, and then topIndex moves down by one.
                                    if (pin_mark[k].get(topIndex[k]) < t - scroll_height * 2) {
                                        FlowView picView = (FlowView) (localLinearLayout.getChildAt(topIndex[k]).findViewById(R.id.news_pic));
                                        picView.recycle();
                                        topIndex[k]++;//从显示列表中取消
                                        Log.d(TAG, "recycle,k:" + k + " headindex:" + topIndex[k]);
                                    }
                                }
                            }
                        } else {
                            if (t > scroll_height * 2) {
                                for (int k = 0; k < column_count; k++) {
                                    LinearLayout localLinearLayout = waterfall_items.get(k);
                                    // When scrolling up, the bottom child is recycled once its
                                    // bottom edge is more than two viewports below t, for example
                                    // beyond 3600 with t = 2000 and a viewport of 800.
                                    if (pin_mark[k].get(bottomIndex[k]) > scroll_height * 2 + t) {
                                        FlowView picView = (FlowView) (localLinearLayout.getChildAt(bottomIndex[k]).findViewById(R.id.news_pic));
                                        picView.recycle();
                                        Log.d(TAG, "recycle,k:" + k + " headindex:" + topIndex[k]);
                                        bottomIndex[k]--;
                                    }
                                    // Each child above topIndex is reloaded once its bottom is
                                    // within three screen heights above t, so a fling back up
                                    // leaves no blank logos. Math.max keeps the index at 0 or more.
                                    while (topIndex[k] > 0 && pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) >= t - scroll_height * 3) {
                                        FlowView picView = (FlowView) (localLinearLayout.getChildAt(Math.max(topIndex[k] - 1, 0)).findViewById(R.id.news_pic));

                                        if (picView.bitmap == null && !TextUtils.isEmpty(picView.get_url())) {
                                            // 显示图片
                                            fb.reloadLoadPic(picView, picView.get_url());
                                        }

                                        topIndex[k] = Math.max(topIndex[k] - 1, 0);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        waterfall_container = findViewById(R.id.waterfall_container);
        waterfall_items = new ArrayList<LinearLayout>();

        for (int i = 0; i < column_count; ++i) {
            LinearLayout itemLayout = new LinearLayout(this);

            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setLayoutParams(itemParam);
            waterfall_items.add(itemLayout);
            waterfall_container.addView(itemLayout);
        }
        AddItemToContainer(current_page, page_count);
    }

    /**
     * 加载下一页的数据
     * @param pageindex
     * @param pagecount
     */
    private void AddItemToContainer(int pageindex, int pagecount) {
        // New requests are gated by the flags below. isCangetNewDate stays false from the start of
        // a request until its onPostExecute, and currentLoadCount must have caught up with the
        // last page size.
        if(task.getStatus()!=AsyncTask.Status.RUNNING){
            if (currentLoadCount >= totalDataCount && isHasDate&&isCangetNewDate) {
                // The count restarts, so the incoming page has to be placed in full before another
                // request can pass this check.
                currentLoadCount = 0;
                isCangetNewDate=false;
                ContentTask task = new ContentTask(this);
                task.execute(pageindex, pagecount);
                pressDialog.show();
            }
        }
    }

    /**
     * Returns the index of the smallest value, with ties going to the lowest index because the
     * comparison is strict. For example, {300, 250, 250} gives 1, and an empty array gives 0.
     */
    private int GetMinValue(int[] array) {
        int m = 0;
        int length = array.length;
        for (int i = 0; i < length; i++)
            if (array[i] < array[m])
                m = i;
        return m;
    }

    @Override
    public synchronized void onLoadComplete( Bitmap bitmap,  Brand _info) {
        try {
            currentLoadCount += 1;
            if (_info != null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View convertView = inflater.inflate(R.layout.infos_list, null);
                // Every cell is the logo height plus 30 px tall and one column wide.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(item_width, brandPicHeight+30);
                convertView.setLayoutParams(layoutParams);
                FlowView picv = convertView.findViewById(R.id.news_pic);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(brandPicWidth, brandPicHeight);
                picv.set_url(_info.getBrandPicUrl());
                picv.setMerchantId(_info.getMerchantId());
                picv.setBrandWallActivityNew(this);
                StringBuilder sbb = new StringBuilder();
                //为了测试效果的简单构建一些垃圾标题
                Random r = new Random();
                for (int i = 0, j = r.nextInt(60); i < j; i++) {
                    sbb.append(" " + i);
                }

                //注意这个参数，一般的使用如果不是有特别要求最好采用此写法，这样可以保持原布局的比例等属性
                int w = View.MeasureSpec.makeMeasureSpec(item_width, View.MeasureSpec.EXACTLY);
                // Measures with the exact column width and an unspecified height, so h is the
                // cell's natural height, which is the amount added to the column.
                convertView.measure(w, 0);
                int h = convertView.getMeasuredHeight();
                int w2 = convertView.getMeasuredWidth();
                Log.d(TAG, "w:" + w2 + ",h:" + h);
                // The item goes under the currently shortest column. For example, with heights
                // {173, 173, 0}, the third item goes to column 2.
                int col_index = GetMinValue(column_height);
                //赋列位置坐标
                picv.setColumnIndex(col_index);

                // lineIndex now holds the new child's index, so the first item in a column moves
                // it from -1 to 0.
                lineIndex[col_index]++;
                column_height[col_index] = column_height[col_index] + h;
                HashMap<Integer, Integer> hashMap = pin_mark[col_index];
                if (this.refreshType != UPREFRESH)// 最新的放在最前面
                {
                    // Prepending pushes every existing child down by h. Each recorded edge moves
                    // to the next index and gains h, working from the end so that no entry is
                    // overwritten before it is read.
                    for (int index = lineIndex[col_index] - 1; index >= 0; index--) {
                        hashMap.put(index + 1, hashMap.get(index) + h);
                    }
                    hashMap.put(0, h);
                    waterfall_items.get(col_index).addView(convertView, 0);
                } else   //旧的放在最后面
                {
                    // Appending records the new child's bottom as the column's new total height.
                    // For example, two items of 173 in a column give edges {0: 173, 1: 346}.
                    hashMap.put(lineIndex[col_index], column_height[col_index]);
                    waterfall_items.get(col_index).addView(convertView);
                }
                // A newly placed child counts as loaded, so the scroll listener resumes from it.
                bottomIndex[col_index] = lineIndex[col_index];
                //给控件加载图片
                fb.doLoadPic(picv, _info.getBrandPicUrl());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens CouponActivity and finishes this screen, instead of returning to the previous
        // one.
        Intent i=new Intent(getBaseContext(),CouponActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * A new instance is created for each request, so errorMsg starts null every time.
     */
    private class ContentTask extends AsyncTask<Integer, Integer, List<Brand>> {

        private Context mContext;
        private String errorMsg;

        public ContentTask(Context context) {
            mContext = context;
        }

        @Override
        protected List<Brand> doInBackground(Integer... params) {
            try {
                // params holds the page number and the page size, in the order passed to execute.
                return this.getBrandWall(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Brand> result) {
        	if(pressDialog!=null){
        		pressDialog.cancel();
        	}
            // A failed request is shown, places nothing and leaves isHasDate set, so reaching the
            // bottom again asks for the same page.
            if (errorMsg != null) {
                totalDataCount = 0;
                CustormToast.centerToast(getBaseContext(), 500, errorMsg, getLayoutInflater());
            } else if (result != null) {
                // A page of 36 keeps loading open; a page of 12 places its 12 brands and then
                // marks the end.
                totalDataCount = result.size();
                if (totalDataCount > 0) {
                    if (totalDataCount < page_count) {
                        isHasDate = false;
                    }
                    for (Brand info : result) {
                        onLoadComplete(null, info);
                    }
                } else {
                    isHasDate = false;
                }
            } else {
                isHasDate = false;
            }

            isCangetNewDate=true;
        }

        //数据查询服务
        public List<Brand> getBrandWall(int pageindex, int pagecount) throws Exception {

            // Starts as an empty list, so an exception in the request yields an empty result, and
            // onPostExecute treats that as the end of the data.
            List<Brand> result = new ArrayList<Brand>();
            try {
                MobileGetBrandsRequest req = new MobileGetBrandsRequest();
                req.setPageNo(pageindex);
                req.setPageSize(pagecount);
                GarrezaDefaultClient client = new GarrezaDefaultClient();
                MobileGetBrandsResponse rsp = client.execute(req);
                if (rsp.isSuccess()) {
                    result = rsp.getBrands();
                    // The page advances only on a successful response. A failed request keeps its
                    // error message for onPostExecute.
                    current_page++;//下次查询下一页
                } else {
                    // Kept for onPostExecute, which shows it on the UI thread because this method
                    // runs in the background.
                    errorMsg = rsp.getErrorMsg();
                }

            } catch (Exception e) {
                Log.e(tag, e.getMessage());
            }
            return result;
        }
    }

}
