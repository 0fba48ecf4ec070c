package com.solmevel.garreza.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmevel.garreza.mobile.landing.GuideActivity;
import com.solmevel.garreza.mobile.landing.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunFadesIntoTheGuide() {
		GarrezaApplication app = AppTestSupport.app();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> welcome.isFinishing()));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppTestSupport.waitFor(() -> app.getCategories() != null && !app.getCategories().isEmpty()));
	}
}
