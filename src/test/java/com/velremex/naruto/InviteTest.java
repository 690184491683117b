package com.velremex.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velremex.object.Mention;
import com.velremex.util.VelremexHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Receiving an invite, boot, and which mentions the poll keeps. */
public class InviteTest extends AppTest {

	private ServiceController<ListenerService> poller;

	@After
	public void stopPoller() {
		// Null when the test never built a poller.
		if (poller != null)
			poller.destroy();
	}

	/** A ListenerService, which polls once when created; the screens bind to it. */
	static ServiceController<ListenerService> poll(Application app) {
		// Not created here, so the binding is in place before create() runs the poll.
		ServiceController<ListenerService> s = Robolectric.buildService(ListenerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ListenerService.class),
				s.get().onBind(null));
		return s;
	}

	/** sasuke1 sends an init request of this type naming naruto1; returns the game id. */
	static String invite(String type, int price) throws Exception {
		register("sasuke1");
		// "sasuke+uchiha" is the form encoding of a space in the shinobi name.
		return new JSONObject(http("gameserver/init?codename=sasuke1&shinobi=sasuke+uchiha&level=0&players=naruto1"
				+ "&price=" + price + "&gametype=" + type)).getString("gameid");
	}

	static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.text)).getText().toString();
	}

	/** Accepts the dialog and returns the screen it starts, checking its class. */
	Intent accept(Dialog d, Class<?> type) throws Exception {
		d.findViewById(R.id.buttonPositive).performClick();
		Intent i = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(type.getName(), i.getComponent().getClassName());
		// The extra defaults to true, so the intent must carry creator=false explicitly.
		assertFalse(i.getBooleanExtra("creator", true));
		return i;
	}

	/**
	 * A screen bound (back from another): the poll's challenge shows its dialog on it and accepting
	 * joins the game; the tournament invite whose fee the coins do not cover shows none. The next screens
	 * offer nothing again.
	 */
	@Test
	public void boundScreenJoinsChallenge() throws Exception {
		login("naruto1");
		String id = invite("create-invite", 0);
		invite("create-tourna", 50);
		// No coins are saved in this test, so the fee of 50 is not covered.
		poller = poll(app);
		ActivityController<SubMenuActivity> sub = Robolectric.buildActivity(SubMenuActivity.class).setup().pause();
		// a second screen opened and left again before the poll
		Robolectric.buildActivity(ChallengeFriendActivity.class).setup().pause().stop().destroy();
		sub.resume();
		poller.create();
		Dialog d = waitFor(() -> ShadowDialog.getLatestDialog());
		// The dialog's context wraps the resumed screen itself.
		assertSame(sub.get(), ((ContextWrapper) d.getContext()).getBaseContext());
		assertEquals("New challenge for you from @sasuke1", text(d));
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(text(shown).contains("tournament"));
		Intent wait = accept(d, WaitActivity.class);
		assertEquals(id, wait.getStringExtra("gameid"));
		// The server lists naruto1 in the game, so accepting joined it.
		assertTrue(http("gameserver/init?codename=sasuke1&gametype=check&gameid=" + id).contains("naruto1"));
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(WaitActivity.class, wait).setup();
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog is added, so the accepted challenge is not offered again.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** No screen bound: the challenge becomes a notification opening the main menu, whose dialog alone offers it and joins. */
	@Test
	public void notificationJoinsChallenge() throws Exception {
		login("naruto1");
		String id = invite("create-invite", 0);
		// Created while no activity is alive, so the poll posts a notification instead of a
		// dialog.
		poller = poll(app).create();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification n = waitFor(() -> shadowOf(nm).getAllNotifications().isEmpty() ? null
				: shadowOf(nm).getAllNotifications().get(0));
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainMenuActivity.class.getName(), i.getComponent().getClassName());
		Robolectric.buildActivity(MainMenuActivity.class, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one dialog, so the challenge is offered once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog d = notNull(ShadowDialog.getLatestDialog());
		assertEquals(id, accept(d, WaitActivity.class).getStringExtra("gameid"));
		assertTrue(http("gameserver/init?codename=sasuke1&gametype=check&gameid=" + id).contains("naruto1"));
	}

	/** getMentions keeps this game's follows, challenges and tournament invites, each once. */
	@Test
	public void mentionsKept() throws Exception {
		login("naruto1");
		invite("create-invite", 0);
		invite("create-tourna", 10);
		http("webapp/follow?codename=sasuke1&friend=naruto1");
		List<Mention> got = new VelremexHelper(app).getMentions().getTweets();
		assertEquals(3, got.size());
		assertEquals(1, got.get(0).getType());
		assertEquals(2, got.get(1).getType());
		assertEquals(3, got.get(2).getType());
		// A second call returns nothing, so mentions already returned are not returned again.
		assertTrue(new VelremexHelper(app).getMentions().getTweets().isEmpty());
	}

	/** BOOT_COMPLETED starts ListenerService. */
	@Test
	public void bootStartsListener() throws Exception {
		// Only that the service is started is checked; it is not created here.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent s = waitFor(() -> shadowOf(app).getNextStartedService());
		assertEquals(ListenerService.class.getName(), s.getComponent().getClassName());
	}
}
