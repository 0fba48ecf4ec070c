/*
 * Shows a splash screen that fades in over two seconds and then routes either to the first-run
 * guide or to CouponActivity. While the fade runs, onCreate calls reCreate on the application and
 * starts the category and brand-wall update tasks, each on its own thread, without waiting for
 * them. When the animation ends, the HAD_GUIDE flag in SP_GUIDE, written by GuideActivity, decides
 * the target. The flag defaults to false, so a first launch goes to GuideActivity.
 */
package com.solmevel.garreza.mobile.landing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.core.UpdateCategoryTask;
import com.solmevel.garreza.mobile.mainpage.CouponActivity;
import com.solmevel.garreza.mobile.widgets.UpdateBrandWallTask;

public class WelcomeActivity extends BaseActivity {

	private View welcomeContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.welcome);
		this.welcomeContainer = this.findViewById(R.id.welcome_container);
		
		this.getGarrezaApplication().reCreate();
		new Thread(new UpdateCategoryTask(this.getBaseContext(), this.getGarrezaApplication())).start();
		new Thread(new UpdateBrandWallTask(this.getBaseContext(), this.getGarrezaApplication())).start();
		
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		// Fades from 10% to full opacity over 2000 ms, and navigation waits for its end.
		animation.setDuration(2000L);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				SharedPreferences sps = WelcomeActivity.this.getSharedPreferences("SP_GUIDE", MODE_APPEND);
				if(!sps.getBoolean("HAD_GUIDE", false)) {
					Intent intent = new Intent(WelcomeActivity.this.getBaseContext(), GuideActivity.class);
					WelcomeActivity.this.startActivity(intent);
					WelcomeActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				} else {
					Intent intent = new Intent(WelcomeActivity.this.getBaseContext(), CouponActivity.class);
					WelcomeActivity.this.startActivity(intent);
					WelcomeActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				}
				// Finished in both branches, so Back from the next screen does not return to the
				// splash.
				WelcomeActivity.this.finish();
			}
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override public void onAnimationStart(Animation animation) { }
		});
		this.welcomeContainer.startAnimation(animation);
		
	}

}
