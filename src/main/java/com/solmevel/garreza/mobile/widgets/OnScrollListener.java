/*
 * Callbacks for scrolling: reaching the top or bottom, scroll offsets, and closing either end.
 */
package com.solmevel.garreza.mobile.widgets;

public interface OnScrollListener {   
    public void onBottom();
    public void onTop();
    public void onAutoScroll(int l, int t, int oldl, int oldt);
    public void onScroll();
	public void closeTop();
	public void closeBottom();
}
