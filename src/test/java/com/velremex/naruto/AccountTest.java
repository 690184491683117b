/*
 * Drives the login and register screens under Robolectric by typing into their fields and clicking
 * their buttons. Each test then checks the toast shown, the next activity started, the player
 * saved in Settings and what the test server holds. The server that AppTest starts before each
 * test backs every request. The failure cases stop it and expect the same error toast as a refused
 * request, with no player saved and no screen opened.
 */
package com.velremex.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.velremex.naruto.games.Player;
import com.velremex.util.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and log in, against the stand-in. */
public class AccountTest extends AppTest {

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the button and waits for the toast it leads to. */
	private static String clickForToast(Activity a, int id) throws Exception {
		// Clears earlier toasts so that lastToast waits for one produced by this click instead of
		// returning a stale one at once.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return lastToast();
	}

	/**
	 * Reaches the register screen the way a user does; next checks that the started intent names
	 * RegisterActivity before building it.
	 */
	private RegisterActivity registerScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.link_to_register).performClick();
		return next(RegisterActivity.class);
	}

	@Test
	public void registerFromLoginLink() throws Exception {
		RegisterActivity reg = registerScreen();
		type(reg, R.id.register_codename, "kiba_1");
		type(reg, R.id.register_screen_name, "Kiba");
		type(reg, R.id.register_phone, "+1555");
		type(reg, R.id.register_password, "secret");
		reg.findViewById(R.id.btnRegister).performClick();
		next(MainMenuActivity.class);
		assertTrue(reg.isFinishing());
		assertEquals("kiba_1", Settings.getPlayer(app).getCodename());
		assertEquals("Kiba", Settings.getPlayer(app).getScreenName());
		// Logging in with the same codename and password returns JSON with the screen name, which
		// shows that the server stored the registration.
		assertTrue(http("webapp/login", "codename=kiba_1&password=secret").contains("\"screen_name\":\"Kiba\""));
	}

	@Test
	public void registerRefusesEmptyFieldAndTakenCodename() throws Exception {
		register("kiba");
		RegisterActivity reg = registerScreen();
		type(reg, R.id.register_codename, "kiba");
		type(reg, R.id.register_phone, "+1555");
		type(reg, R.id.register_password, "secret");
		// The codename, phone and password are filled but the screen name is empty, so the
		// screen-name toast comes first.
		assertEquals(reg.getString(R.string.enter_screen_name), clickForToast(reg, R.id.btnRegister));
		type(reg, R.id.register_screen_name, "Kiba");
		// With every field filled, the codename registered just before is refused with
		// register_error.
		assertEquals(reg.getString(R.string.register_error), clickForToast(reg, R.id.btnRegister));
		server.stop(); // a network failure
		assertEquals(reg.getString(R.string.register_error), clickForToast(reg, R.id.btnRegister));
		// Across all three attempts, no player was saved and no activity was started.
		assertNull(Settings.getPlayer(app));
		assertNull(shadowOf(app).getNextStartedActivity());
		// the login link leads back to the login screen
		reg.findViewById(R.id.link_to_login).performClick();
		next(LoginActivity.class);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void loginSavesServersPlayer() throws Exception {
		register("shino");
		http("webapp/score?codename=shino&score=50");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_codename, "shino");
		type(login, R.id.login_password, "pw");
		login.findViewById(R.id.btnLogin).performClick();
		next(MainMenuActivity.class);
		Player p = Settings.getPlayer(app);
		assertEquals("shino", p.getCodename());
		// The score of 50 was set on the server before login, so it can only have come from the
		// server's reply.
		assertEquals(50, p.getScore());
		assertTrue(Settings.online);
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusesEmptyCodenameAndWrongPassword() throws Exception {
		register("shino");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_password, "nope");
		// A password alone is not enough; the empty codename gets its own toast.
		assertEquals(login.getString(R.string.enter_codename), clickForToast(login, R.id.btnLogin));
		type(login, R.id.login_codename, "shino");
		// The player was registered with password pw, so "nope" is refused.
		assertEquals(login.getString(R.string.login_error), clickForToast(login, R.id.btnLogin));
		server.stop(); // a network failure: the same toast, and the dialog gone
		assertEquals(login.getString(R.string.login_error), clickForToast(login, R.id.btnLogin));
		// The dialog shown during the request is dismissed even when the request fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(Settings.getPlayer(app));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
