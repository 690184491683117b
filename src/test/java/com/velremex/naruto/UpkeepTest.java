/*
 * Checks with Robolectric that opening the main menu removes stored mentions and users older than
 * a week, and sends queued updates once a network is back. openMenu drives each check: it builds
 * the menu activity, then waits on a marker task behind the menu's background tasks. It then
 * drains the main looper so their results, such as toasts, are visible before the assertions.
 * Tests that need a saved player call login first.
 */
package com.velremex.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.velremex.util.FlushQueueTask;
import com.velremex.util.Settings;
import com.velremex.util.UpdateRequest;
import com.velremex.util.UpdateStatusTask;
import com.velremex.util.UpdateType;
import com.velremex.util.VelremexDB;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** The main menu's upkeep (CleanupTask, FlushQueueTask), the cleanup cut-off and the queue. */
public class UpkeepTest extends AppTest {

	/**
	 * One day in milliseconds (86,400,000); the L keeps products such as 8 * DAY in long
	 * arithmetic.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;

	/** Opens the main menu and waits until the tasks it started are done. */
	static void openMenu() throws Exception {
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		// AsyncTask.execute runs tasks one after another, so this one ends after the menu's
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(() -> done.get());
		// Runs what the finished tasks posted to the main thread, such as their toasts, so the
		// caller's assertions see them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a row from alternating key/value arguments: row("id", "1") gives id=1. An odd count
	 * throws on the last key.
	 */
	static ContentValues row(String... kv) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			cv.put(kv[i], kv[i + 1]);
		return cv;
	}

	@Test
	public void menuRemovesWeekOldMentionsAndWorksOffTheQueueOnceOnline() throws Exception {
		login("naruto1");
		VelremexDB db = VelremexDB.getInstance(app);
		// Eight days back, which is past the one-week cut-off.
		long old = System.currentTimeMillis() - 8 * DAY;
		db.storeValues("mentions", Arrays.asList(row("id", "1", "status", "{}", "ctime", "" + old)));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the mobile network can be restored after the offline part.
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// All three are cleared so the update task finds no connection and queues the score.
		net.setActiveNetworkInfo(null);
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// a won game's score, sent as GameWorld sends it
		UpdateRequest score = new UpdateRequest(UpdateType.HIGHSCORE);
		score.score = 1;
		new UpdateStatusTask(app, null, Settings.getPlayer(app)).execute(score);
		assertEquals("Offline: the update is queued", lastToast());
		openMenu();
		// Offline, the queued update survives, yet the old mention is still removed, so cleanup
		// does not wait for a network.
		assertEquals(1, db.getUpdatesForAccount().size());
		assertTrue(db.getAllMentions().isEmpty());

		net.setActiveNetworkInfo(mobile);
		openMenu();
		// The queue is emptied even though the toast reports 0 of 1 items sent.
		assertEquals("Successfully sent 0 items out of 1", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getUpdatesForAccount().isEmpty());
		// A further menu opening with an empty queue must show no new toast.
		int toasts = ShadowToast.shownToastCount();
		openMenu();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** Online with no player saved, the queue task ends without sending anything. */
	@Test
	public void queueTaskWithNoPlayer() throws Exception {
		// With no login there is no player, so the count in first is 0.
		assertEquals(0, (int) new FlushQueueTask(app).execute().get().first);
	}

	@Test
	public void cleanupCutOffIsOneWeek() throws Exception {
		login("naruto1");
		VelremexDB db = VelremexDB.getInstance(app);
		long now = System.currentTimeMillis();
		// An 8-day-old and a 6-day-old mention bracket the cut-off: only the newer one, {"id":2},
		// may remain.
		db.storeValues("mentions", Arrays.asList(row("id", "1", "status", "{}", "ctime", "" + (now - 8 * DAY)),
				row("id", "2", "status", "{\"id\":2}", "ctime", "" + (now - 6 * DAY))));
		// Users age by last_modified, with the same 8-day and 6-day split.
		db.storeValues("users", Arrays.asList(row("id", "old", "json", "{}", "last_modified", "" + (now - 8 * DAY)),
				row("id", "new", "json", "{}", "last_modified", "" + (now - 6 * DAY))));
		openMenu();
		assertEquals(Arrays.asList("{\"id\":2}"), db.getAllMentions());
		assertNull(db.getUserById("old"));
		assertNotNull(db.getUserById("new"));
	}
}
