package com.velremex.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.velremex.naruto.games.Player;
import com.velremex.stub.StandInServer;
import com.velremex.util.Settings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in server, binds the real ListenerService for the activities and offers the
 * waits and plain HTTP calls the tests use to act as the other player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StandInServer server;
	protected Application app;
	private ServiceController<ListenerService> service;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// Cleared so each test starts with no players or games left over from another test.
		server.reset();
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(ListenerService.class).create();
		// Activities that call bindService get the real service's binder instead of failing to
		// bind.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ListenerService.class),
				service.get().onBind(null));
	}

	@After
	public void stopService() {
		// Destroyed so the service does not outlive the test.
		service.destroy();
	}

	/** GET on the stand-in, or POST of the form when one is given, as the other player's client would. */
	public static String http(String path, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + path).openConnection();
		// With a form given, the connection sends a POST. Only form[0] is sent, and the caller
		// must encode it.
		if (form.length > 0) {
			c.setDoOutput(true);
			c.getOutputStream().write(form[0].getBytes("UTF-8"));
		}
		// A 4xx or 5xx reply makes getInputStream throw, which fails the test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/** Registers a player on the stand-in. */
	public static void register(String codename) throws Exception {
		// The password "pw" is what the login tests type.
		http("webapp/register", "codename=" + codename + "&password=pw&screen_name=" + codename + "&phone_number=1");
	}

	/** Registers the player on the stand-in and saves him as the app's player. */
	protected Player login(String codename) throws Exception {
		register(codename);
		Player p = new Player(codename, codename);
		// Saved locally only; the login screen and the server login are skipped.
		Settings.savePlayer(p, app);
		return p;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs tasks posted to the main thread, such as results handed back from
			// background work.
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// null and Boolean.FALSE both mean "not yet"; any other value ends the wait and is
			// returned.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Gives background threads time to progress between checks.
			Thread.sleep(50);
		}
	}

	/** Waits for the next activity the app starts, checks its class and creates it. */
	protected <A extends Activity> A next(Class<A> type) throws Exception {
		// getNextStartedActivity consumes the intent, so each start is seen once.
		Intent i = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(type.getName(), i.getComponent().getClassName());
		// Built from the started intent so its extras reach the screen.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	protected static String lastToast() throws Exception {
		return waitFor(() -> ShadowToast.getTextOfLatestToast());
	}

	protected static <T> T notNull(T value) {
		assertNotNull(value);
		return value;
	}
}
