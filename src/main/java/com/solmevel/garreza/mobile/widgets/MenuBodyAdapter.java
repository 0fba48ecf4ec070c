/*
 * Adapter for the tab menu body: each position gets a freshly built vertical cell with the icon
 * from resID and a label from the fixed menuNames array. getCount follows resID, so resID must
 * have at most three entries, or makeMenyBody indexes past the label array.
 */
package com.solmevel.garreza.mobile.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevel.garreza.mobile.R;

public class MenuBodyAdapter extends BaseAdapter {
	private Context mContext;
	private int[] resID;
	private static String[] menuNames = {"设置","反馈","退出"};
	private TabMenu tabMenu;

	public MenuBodyAdapter(TabMenu tabMenu, Context c, int[] ResId) {
		this.mContext = c;
		this.resID = ResId;
		this.tabMenu = tabMenu;
	}

	@Override
	public int getCount() {
		return resID.length;
	}

	@Override
	public Object getItem(int position) {
		// Builds a new layout on each call rather than returning the one on screen.
		return makeMenyBody(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private LinearLayout makeMenyBody(int position) {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		ll.setGravity(Gravity.CENTER);
		// Twelve pixels of padding above and below, as a raw value not scaled for screen density.
		ll.setPadding(0, 12, 0, 12);
		ll.setBackgroundColor(mContext.getResources().getColor(R.color.menu_bg));

		ImageView iv = new ImageView(mContext);
		iv.setBackgroundResource(resID[position]);
		ll.addView(iv, new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)));
		
		TextView tv = new TextView(mContext);
		tv.setText(menuNames[position]);
		tv.setTextColor(mContext.getResources().getColor(R.color.black));
		// setTextSize with a bare number is read as scaled pixels.
		tv.setTextSize(22);
		ll.addView(tv, new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)));

		return ll;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Called for every cell, so the menu body colour is reset on each bind; contentView is
		// never reused, and each call allocates new views.
		tabMenu.setBodyColor(R.color.menu_bg);
		return makeMenyBody(position);
	}
}
