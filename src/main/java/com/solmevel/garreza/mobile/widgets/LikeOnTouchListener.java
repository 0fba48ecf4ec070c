/*
 * Tracks like buttons: a touch on a registered view gives it the selector background, and
 * clearStates sets every registered view back to the normal drawable.
 */
package com.solmevel.garreza.mobile.widgets;

import android.view.MotionEvent;
import android.view.View;

import com.solmevel.garreza.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class LikeOnTouchListener implements View.OnTouchListener {
	private final List<View> views = new ArrayList<View>();

	public void clearStates() {
		if(views.size() > 0){
			for (View view : views) {
				view.setBackgroundResource(R.drawable.common_like_button_normal);
			}
		}
	}

	public void register(View v) {
		v.setOnTouchListener(this);
		// Duplicates are skipped; registered views stay referenced for as long as this listener
		// lives.
		if(!views.contains(v)){
			views.add(v);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.setBackgroundResource(R.drawable.common_like_btn_selector);
		// Returning false leaves the event to the view's own handling, so clicks still fire.
		return false;
	}
}
