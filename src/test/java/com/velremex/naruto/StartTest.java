package com.velremex.naruto;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher's splash leads to the login screen, or to the main menu once a player is saved. */
public class StartTest extends AppTest {

	/** Starts the manifest's launcher entry as the launcher does, and taps it past the splash. */
	static Activity launch(Application app) throws Exception {
		// The launcher entry comes from the manifest, not from a named class.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(type, launcher).setup().get();
		long now = SystemClock.uptimeMillis();
		// A single down is enough to take the splash on.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return splash;
	}

	@Test
	public void splashLeadsToLoginWithoutPlayer() throws Exception {
		Activity splash = launch(app);
		assertTrue(splash instanceof SplashActivity);
		next(LoginActivity.class);
		// The splash finishes once it has handed over.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashLeadsToMainMenuWithPlayer() throws Exception {
		login("naruto1");
		launch(app);
		next(MainMenuActivity.class);
	}
}
