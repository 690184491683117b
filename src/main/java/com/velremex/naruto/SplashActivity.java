/*
 * Shows a full-screen splash for up to five seconds, which a touch cuts short. It then opens the
 * main menu if a player is saved, or the login screen otherwise, and copies that choice into
 * Settings.online.
 */
package com.velremex.naruto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.velremex.naruto.games.Player;
import com.velremex.util.Settings;

public class SplashActivity extends Activity {

	// Splash screen timer
	protected int _splashTime = 5000;
	/**
	 * The thread waits on its own monitor, the same object onTouchEvent notifies.
	 */
	private Thread splashTread;

	/**
	 * True when Settings already holds a saved player.
	 */
	private boolean online = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		final Player user = Settings.getPlayer(this);
		if (user != null) {
			online = true;
		}

		final SplashActivity activity = this;

		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					// Inside the anonymous Thread, this is the thread object itself, so wait
					// returns on the 5000 ms timeout or on a touch notify.
					synchronized (this) {
						// Wait given period of time or exit on touch
						wait(_splashTime);
					}
				} catch (InterruptedException ex) {
				}
				// Left with back during the splash: open nothing
				if (isFinishing())
					return;

				// Finishing first keeps the splash off the back stack.
				finish();

				// Run next activity
				final Intent i = new Intent();
				if (online) {
					i.setClass(activity, MainMenuActivity.class);
				} else {
					i.setClass(activity, LoginActivity.class);
				}
				Settings.online = online;
				startActivity(i);
			}
		};

		splashTread.start();

	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a touch-down wakes the thread; returning true consumes every touch event.
			synchronized (splashTread) {
				splashTread.notifyAll();
			}
		}
		return true;
	}
}
