/*
 * Builds a full-width popup menu whose content is a vertical LinearLayout holding one three-column
 * grid. The caller's item click listener goes to the grid, and the items come from the adapter
 * passed later through SetBodyAdapter. The popup is focusable and has a white background drawable.
 */
package com.solmevel.garreza.mobile.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solmevel.garreza.mobile.R;

public class TabMenu extends PopupWindow {
	private LinearLayout mLayout;
	private GridView gridView;

	public TabMenu(Context context, AdapterView.OnItemClickListener bodyClick,
			int colorBgTabMenu) {
		super(context);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		gridView = new GridView(context);
		gridView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// 颜色资源需先解析为颜色值
		gridView.setBackgroundColor(context.getResources().getColor(R.color.menu_bg));
		// Columns stretch to share the width equally, with no spacing or padding between cells.
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setVerticalSpacing(0);
		gridView.setHorizontalSpacing(0);
		gridView.setPadding(0, 0, 0, 0);
		gridView.setGravity(Gravity.CENTER);

		gridView.setOnItemClickListener(bodyClick);
		mLayout.addView(gridView);

		setContentView(mLayout);

		setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));

		setFocusable(true);
	}

	public void SetBodySelect(int index, int colorSelBody) {
	}

	public void setBodyColor(int colorBgBody) {
		// Only the grid's current child views are recolored, and each one must be a LinearLayout
		// or the cast fails.
		int count = gridView.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout childLayout = (LinearLayout) gridView.getChildAt(i);
			childLayout.setBackgroundColor(colorBgBody);
		}
	}

	public void SetBodyAdapter(MenuBodyAdapter bodyAdapter) {
		gridView.setAdapter(bodyAdapter);
	}

	public void setBodyColor(int position, int menuBg) {
	}
}
