/*
 * ListView that clears the like-button states of an optional LikeOnTouchListener whenever it
 * handles a touch itself, before the normal list handling.
 */
package com.solmevel.garreza.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class LazyListView extends ListView{
	private LikeOnTouchListener likeOntouchListener;
	
	public LazyListView(Context context) {
		super(context);
	}

	public LazyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LazyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(likeOntouchListener != null)likeOntouchListener.clearStates();
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The result of super is ignored and true is returned, so the parent sees every event as
		// consumed, even one that neither the list nor a child used.
		super.dispatchTouchEvent(ev);
		return true;
	}

	public LikeOnTouchListener getLikeOntouchListener() {
		return likeOntouchListener;
	}

	public void setLikeOntouchListener(LikeOnTouchListener likeOntouchListener) {
		this.likeOntouchListener = likeOntouchListener;
	}
	
}
