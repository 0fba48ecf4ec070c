/*
 * Opens CardDetailActivity for the BriefCard stored as the clicked view's tag. It passes the card
 * id and the caller's name both in the intent and through the application's UpdateExtras, keyed by
 * the activity's simple class name.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.mainpage.CardDetailActivity;
import com.garreza.api.domain.BriefCard;

public class MainCardOnclickListener implements View.OnClickListener{
	private Activity baseContext;
	private GarrezaApplication app;
	
	public MainCardOnclickListener(Activity activity){
		this.baseContext = activity;
		app = (GarrezaApplication)baseContext.getApplication();
	}
	@Override
	public void onClick(View view) {
		try{
			// A tag that is not a BriefCard throws ClassCastException, which is swallowed below,
			// so the click does nothing; a null tag is skipped.
			BriefCard card = (BriefCard)view.getTag();
			if(card != null){
				Intent intent = new Intent(baseContext, CardDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("cardId", card.getCardId());
				// Package name plus local class name: for example, "p" and "mainpage.X" give
				// "p.mainpage.X".
				bundle.putString("comefrom", baseContext.getPackageName()+"."+baseContext.getLocalClassName());
				intent.putExtras(bundle);
				app.UpdateExtras(CardDetailActivity.class.getSimpleName(), bundle);
				baseContext.startActivity(intent);
				baseContext.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}
		}catch(Exception e){
		}
	}
}
