/*
 * Grid tile for one product: it holds the Item, an optional Bitmap and layout values set by its
 * owner, and a tap opens TaokeItemActivity. On click it asks TaobaoTopUtil for a click URL for the
 * item's id, stores that URL on the Item when one comes back, and passes the Item plus the class
 * of the hosting context in the intent extras. recycle() lets the owner free the bitmap once the
 * tile is no longer needed.
 */
package com.solmevel.garreza.mobile.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.mainpage.TaokeItemActivity;
import com.solmevel.garreza.mobile.util.TaobaoTopUtil;
import com.garreza.api.domain.Item;
import com.taobao.top.android.TopAndroidClient;

public class HotItemView extends RelativeLayout implements View.OnClickListener{
	private String tag = HotItemView.class.getSimpleName();
	public Bitmap bitmap;
	private String picUrl;
	private Item item;
	private int columnIndex;
	private int ItemWidth;
	private Handler viewHandler;
	private TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY");
	private Context context;
	
	public HotItemView(Context context) {
		super(context);
		// Kept because onClick builds the TaobaoTopUtil and starts the activity from this context,
		// and its class is sent as the "forward" extra.
		this.context = context;
		Init();
	}

	public HotItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Init();
	}

	private void Init() {
		this.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Any failure is only logged, so the tap then does nothing; this includes a
		// NullPointerException when setItem was never called.
		try{
			TaobaoTopUtil util = new TaobaoTopUtil(context);
			String taokeItemUrl = util.getItemsClickUrl(item.getItemId().toString());
			// A null URL leaves whatever URL the Item already carries in place.
			if(taokeItemUrl != null){
				item.setTaokeItemUrl(taokeItemUrl);
			}
			Intent intent = new Intent(context, TaokeItemActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("item", item);
			data.putSerializable("forward",context.getClass());
			intent.putExtras(data);
			context.startActivity(intent);
		}catch(Exception e){
			Log.e(tag, String.valueOf(e.getMessage()));
		}
	}
	
	public void recycle(){
		// The background goes to a plain colour before the bitmap is freed, and clearing the field
		// makes a repeated call skip recycle().
		setBackgroundResource(R.color.light_gray);
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getItemWidth() {
		return ItemWidth;
	}

	public void setItemWidth(int itemWidth) {
		ItemWidth = itemWidth;
	}

	public Handler getViewHandler() {
		return viewHandler;
	}

	public void setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}
}
