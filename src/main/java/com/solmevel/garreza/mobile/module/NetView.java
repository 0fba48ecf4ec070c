/*
 * Immutable pair of a Bitmap and its ImageView. getView widens the view to View, so a caller that
 * needs ImageView methods must cast.
 */
package com.solmevel.garreza.mobile.module;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * A downloaded bitmap and the view that shows it, carried from a worker thread to the UI thread
 * as Message.obj.
 */
public class NetView {

	private Bitmap bitmap;
	private ImageView view;

	public NetView(Bitmap bitmap, ImageView view) {
		this.bitmap = bitmap;
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
