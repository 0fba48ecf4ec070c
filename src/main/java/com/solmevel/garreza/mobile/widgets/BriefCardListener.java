/*
 * Opens the detail screen for the card a view is tagged with. onClick reads the BriefCard from the
 * clicked view's tag, passes its id as the long extra "cardId" to CardDetailActivity, and plays a
 * fade transition.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.mainpage.CardDetailActivity;
import com.garreza.api.domain.BriefCard;

/**
 * 卡券的点击事件的监听器
 */
public class BriefCardListener implements View.OnClickListener {
	// 调用此监听器的Activity
	private Activity baseContext;
	
	public BriefCardListener(Activity baseContext){
		this.baseContext=baseContext;
	}
	
	@Override
	public void onClick(View item) {
		try{
			System.out.println("briefCardListener-click");
			BriefCard briefCard=(BriefCard) item.getTag();
			System.out.println("briefCardListener-click-cardId"+briefCard.getCardId());
			Intent intent=new Intent(baseContext,CardDetailActivity.class);
			
			Bundle bundle=new Bundle();
			bundle.putLong("cardId",briefCard.getCardId());
			intent.putExtras(bundle);
			baseContext.startActivity(intent);
			// Called right after startActivity so the alpha animations apply to this screen
			// change.
			baseContext.overridePendingTransition(R.anim.alpha_enter,R.anim.alpha_exit);
		}catch(Exception e){
			// A null tag or a tag of another type ends here and is only logged; no screen opens.
			System.out.println("briefCardListener-click"+e.getMessage());
		}
	}

}
