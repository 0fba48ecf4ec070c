/*
 * Click listener whose handler does nothing; attaching it makes a view take taps without any
 * action.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.Activity;
import android.view.View;

public class BlankOnclickListener implements View.OnClickListener{
	protected Activity baseContext;
	
	public BlankOnclickListener(Activity baseActivity){
		this.baseContext=baseActivity;
	}

	@Override
	public void onClick(View v) {
		
	}

}
