package com.garreza.api.domain;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Pairs a Bitmap with the Item it belongs to. The no-argument constructor leaves both null until
 * the setters run.
 */
public class StoreDetailBitmapAndItem implements Serializable {
	private transient Bitmap bitmap;
	private Item info;
	
	/**
	 * @param bitmap
	 * @param info
	 */
	public StoreDetailBitmapAndItem(Bitmap bitmap, Item info) {
		super();
		this.bitmap = bitmap;
		this.info = info;
	}
	
	public StoreDetailBitmapAndItem(){
	}

	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @param bitmap the bitmap to set
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @return the info
	 */
	public Item getInfo() {
		return info;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(Item info) {
		this.info = info;
	}

}
