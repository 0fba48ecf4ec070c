/*
 * Handles the paging handshake between a scroll view and its screen. TryPullToRefreshScrollView
 * calls onScrollViewScrolled on each scroll change, and this class measures whether the bottom is
 * in view. mRefreshState and sv are public fields for callers to set and read, and finishRefresh
 * resets the state to 1.
 */
package com.solmevel.garreza.ViewPull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical container around a TryPullToRefreshScrollView (the screen assigns it to sv). When the
 * scroll view reaches the end of its content, the OnBottomListener is told, so the screen can load
 * its next page.
 * There is no pull-down gesture: both screens' onDownRefresh are empty, and a pull would leave
 * mRefreshState at 4 (refreshing), which stops their paging. So the state stays at 1 (normal)
 * unless finishRefresh is called, and onDownRefresh is never fired.
 */
public class TryRefreshableView extends LinearLayout {

	/** 1 normal, 4 refreshing; the screens skip onBottom while it is 4. */
	public int mRefreshState = 1;

	/** The scroll view inside, assigned by the screen. */
	public ScrollView sv;

	private RefreshListener refreshListener;
	private OnBottomListener onBottomListener;

	public interface RefreshListener {
		void onDownRefresh();
	}

	public interface OnBottomListener {
		void onBottom();
	}

	public TryRefreshableView(Context context) {
		super(context);
		// Set in both constructors, so a view inflated from layout XML also stacks its children
		// vertically.
		setOrientation(VERTICAL);
	}

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnBottomListener(OnBottomListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	/**
	 * Back to the normal state after a refresh.
	 */
	public void finishRefresh() {
		mRefreshState = 1;
	}

	/**
	 * Called by the scroll view on every scroll change; fires onBottom while the visible area
	 * touches the end of the content.
	 */
	void onScrollViewScrolled(ScrollView scrollView) {
		// With no listener or no child there is nothing to report; the return also keeps
		// getChildAt(0) from coming back null.
		if (onBottomListener == null || scrollView.getChildCount() == 0) {
			return;
		}
		// A ScrollView hosts at most one direct child, so this child's height is the full content
		// height.
		View content = scrollView.getChildAt(0);
		// For example, scrollY 1200 plus a height of 800 reaches a content height of 2000, so
		// onBottom fires. Because the test is >= and does not look at mRefreshState, it fires
		// again on each further scroll change at the bottom.
		if (scrollView.getScrollY() + scrollView.getHeight() >= content.getHeight()) {
			onBottomListener.onBottom();
		}
	}
}
