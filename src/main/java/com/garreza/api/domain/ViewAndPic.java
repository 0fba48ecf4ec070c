package com.garreza.api.domain;

import android.graphics.Bitmap;

import com.solmevel.garreza.mobile.widgets.FlowView;
import com.solmevel.garreza.mobile.widgets.HotItemView;

import java.io.Serializable;

/**
 * Ties a bitmap to the widget that shows it. Only one of pic and hotView is set by each
 * constructor.
 */
public class ViewAndPic implements Serializable {
	private static final long serialVersionUID = -7481450429328272614L;
	
	private FlowView pic;
	private Bitmap bitmap;
	
	private HotItemView hotView;
	

	/**
	 * @param pic
	 * @param bitmap
	 */
	public ViewAndPic(FlowView pic, Bitmap bitmap) {
		// FlowView form of the constructor. hotView stays null here.
		super();
		this.pic = pic;
		this.bitmap = bitmap;
	}

	/**
	 * @param hotView
	 * @param bitmap
	 */
	public ViewAndPic(HotItemView hotView, Bitmap bitmap) {
		// HotItemView form of the constructor. pic stays null here, so callers must check which
		// view field is filled.
		super();
		this.hotView = hotView;
		this.bitmap = bitmap;
	}

	/**
	 * @return the hotView
	 */
	public HotItemView getHotView() {
		return hotView;
	}

	/**
	 * @param hotView
	 *            the hotView to set
	 */
	public void setHotView(HotItemView hotView) {
		this.hotView = hotView;
	}
	
	
	/**
	 * @return the pic
	 */
	public FlowView getPic() {
		return pic;
	}

	/**
	 * @param pic
	 *            the pic to set
	 */
	public void setPic(FlowView pic) {
		this.pic = pic;
	}

	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @param bitmap
	 *            the bitmap to set
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
