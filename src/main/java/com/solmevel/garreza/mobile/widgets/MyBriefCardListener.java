/*
 * Opens CardDetailActivity for the card stored as the clicked view's tag. onClick puts the card id
 * and the caller's package-qualified local class name into a bundle. It stores that bundle in the
 * application under CardDetailActivity's simple name, also attaches it to the intent, and then
 * starts the activity with a fade transition. Any exception, such as a tag that is not a
 * MyBriefCard, is swallowed.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.mainpage.CardDetailActivity;
import com.garreza.api.domain.MyBriefCard;

public class MyBriefCardListener implements View.OnClickListener {
	private Activity baseContext;
	private GarrezaApplication app;

	public MyBriefCardListener(Activity baseContext) {
		super();
		this.baseContext = baseContext;
		// The cast requires the activity's application to be a GarrezaApplication.
		this.app = (GarrezaApplication) baseContext.getApplication();
	}

	@Override
	public void onClick(View v) {
		try	{
			MyBriefCard card=(MyBriefCard) v.getTag();
			Intent intent = new Intent();
			intent.setClass(baseContext, CardDetailActivity.class); 
			Bundle extras=new Bundle();
			extras.putLong("cardId", card.getCardId());
			extras.putString("comefrom", baseContext.getPackageName()+"."+baseContext.getLocalClassName());
			intent.putExtras(extras);
			app.UpdateExtras(CardDetailActivity.class.getSimpleName(), extras);
			baseContext.startActivity(intent);
			baseContext.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);	
		}catch(Exception e){}
	}
}
