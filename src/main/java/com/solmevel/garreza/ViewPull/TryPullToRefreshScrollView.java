/*
 * Passes scroll events out of onScrollChanged in a fixed order. The base ScrollView updates first,
 * then the optional OnScrollListener is called, then the nearest TryRefreshableView ancestor found
 * up the view tree.
 */
package com.solmevel.garreza.ViewPull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to its listener and to the TryRefreshableView
 * around it, which fires onBottom at the end of the content.
 */
public class TryPullToRefreshScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	public TryPullToRefreshScrollView(Context context) {
		super(context);
	}

	public TryPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Called for every scroll change, whether it comes from a drag, a fling or a programmatic
		// scroll.
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
		// The search walks past the direct parent, so a layout placed between the two views still
		// reaches the container. If no container is found, that step is skipped.
		ViewParent parent = getParent();
		while (parent != null && !(parent instanceof TryRefreshableView)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			((TryRefreshableView) parent).onScrollViewScrolled(this);
		}
	}
}
