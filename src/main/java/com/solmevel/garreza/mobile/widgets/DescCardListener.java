/*
 * Click listener whose handler does nothing; description taps are consumed silently.
 */
package com.solmevel.garreza.mobile.widgets;

import android.view.View;

public class DescCardListener implements View.OnClickListener {

	public DescCardListener() {
	}

	@Override
	public void onClick(View item) {
	}

}
