/*
 * A shared click listener. It reads an Item from the view's tag and packs it, together with the
 * caller's activity class, into a Bundle. It records that Bundle on the application and then
 * starts TaokeItemActivity.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.mainpage.TaokeItemActivity;
import com.garreza.api.domain.Item;

/**
 * Opens TaokeItemActivity for the Item in the tapped view's tag. The item's click URL is already
 * resolved when the view is built, so it is not looked up again here.
 */
public class TaokeItemOnClickListener implements View.OnClickListener {
	private String tag = TaokeItemOnClickListener.class.getSimpleName();
	/**
	 * This is an Activity, not a plain Context, because both getApplication and the launching
	 * class come from it.
	 */
	private Activity context;

	public TaokeItemOnClickListener(Activity context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		try {
			// A tag of any other type throws ClassCastException, which the catch below logs.
			Item item = (Item) v.getTag();
			// A view without an item is ignored.
			if (item != null) {
				Intent intent = new Intent(context, TaokeItemActivity.class);
				Bundle data = new Bundle();
				data.putSerializable("item", item);
				// "forward" carries the class of the launching screen, for the back icon.
				data.putSerializable("forward", context.getClass());
				intent.putExtras(data);
				// TaokeItemActivity reads its extras in onResume, so a live one gets them too.
				((GarrezaApplication) context.getApplication()).UpdateExtras(
						TaokeItemActivity.class.getSimpleName(), data);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			// String.valueOf keeps a null exception message from reaching Log.e as null.
			Log.e(tag, String.valueOf(e.getMessage()));
		}
	}
}
