/*
 * An ImageView that registers itself as its own click listener. When it is tapped with a merchant
 * id set, it starts StoreDetailActivityNew with that id. The launch goes through the brand wall
 * activity when one was set, which also lets it play the fade transition; otherwise the
 * constructor's context starts it. The caller sets the URL, column index and owning activity after
 * construction.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.mainpage.BrandWallActivityNew;
import com.solmevel.garreza.mobile.mainpage.StoreDetailActivityNew;

/**
 * One brand logo of the brand wall waterfall. Tapping opens the brand's store page, and recycle()
 * releases the bitmap held in the public field, which FinalBitmap fills.
 */
public class FlowView extends ImageView implements View.OnClickListener {
	/**
	 * Log tag for click failures.
	 */
	private String tag = FlowView.class.getSimpleName();
	/** The shown picture; null means it has to be (re)loaded. */
	public Bitmap bitmap;
	private String _url;
	private Long merchantId;
	private int columnIndex;
	private BrandWallActivityNew brandWallActivityNew;
	private Context context;

	public FlowView(Context context) {
		super(context);
		this.context = context;
		Init();
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Init();
	}

	/**
	 * Both constructors call this, so every instance handles its own taps.
	 */
	private void Init() {
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			// Without a merchant id there is no store to open.
			if (merchantId != null) {
				Activity activity = brandWallActivityNew;
				Intent intent = new Intent(activity != null ? activity : context, StoreDetailActivityNew.class);
				Bundle extras = new Bundle();
				extras.putLong("merchantId", merchantId);
				intent.putExtras(extras);
				if (activity != null) {
					activity.startActivity(intent);
					// overridePendingTransition is an Activity method, so the fade runs only on
					// the brand wall path.
					activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				} else {
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null", because Log.e needs text.
			Log.e(tag, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * The picture is detached before the bitmap is released. Nulling the field afterwards makes a
	 * second call a no-op and marks the view for reload.
	 */
	public void recycle() {
		setImageDrawable(null);
		// The isRecycled check keeps a bitmap that was recycled elsewhere from being recycled
		// twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	public String get_url() {
		return _url;
	}

	public void set_url(String _url) {
		this._url = _url;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setBrandWallActivityNew(BrandWallActivityNew brandWallActivityNew) {
		this.brandWallActivityNew = brandWallActivityNew;
	}
}
