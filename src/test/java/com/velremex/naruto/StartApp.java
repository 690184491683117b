package com.velremex.naruto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): launches the app as the launcher does, under Robolectric with the
 * stand-in server up and ListenerService bound, and prints each screen it reaches.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = StartTest.launch(app);
		System.out.println("screen: " + screen.getClass().getSimpleName());
		// The screen the splash starts is built with the intent it was started with.
		Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		screen = Robolectric.buildActivity(type, next).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
	}
}
