package com.velremex.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Player;
import com.velremex.object.Buddy;
import com.velremex.util.Settings;
import com.velremex.util.VelremexDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** J11 tournament: lobby, start, pairing (with an odd player), the match, and the fee. */
public class TournamentTest extends AppTest {

	private ServiceController<ListenerService> poller;

	@Before
	public void loadAssets() {
		if (Assets.all.isEmpty())
			Assets.load(app);
	}

	@After
	public void stopPoller() {
		if (poller != null)
			poller.destroy();
	}

	/** A member joins over plain HTTP, as his app's invite dialog does. */
	static String join(String codename, String id) throws Exception {
		register(codename);
		return http("gameserver/init?codename=" + codename + "&shinobi=sasuke+uchiha&level=0&price=10&gametype=join-tourna&gameid=" + id);
	}

	static View row(ListView lv, int i) throws Exception {
		return waitFor(() -> lv.getChildAt(i));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * J11: the app invites two buddies with a fee, both join; the lobby shows them joined, the
	 * creator starts, the pairs are listed (the third member alone, as he waits a round) and each
	 * player of the first pair reaches his match.
	 */
	@Test
	public void tournament() throws Exception {
		login("naruto1");
		Settings.saveCoins(100, app);
		for (String c : new String[] { "sasuke1", "sakura1" }) {
			register(c);
			VelremexDB.getInstance(app).insertUser(c, new Gson().toJson(new Buddy(c, c)), c);
		}
		InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		ListView buddies = (ListView) invite.findViewById(R.id.listView1);
		row(buddies, 0).findViewById(R.id.btnInvite).performClick();
		row(buddies, 1).findViewById(R.id.btnInvite).performClick();
		((EditText) invite.findViewById(R.id.fee)).setText("10");
		invite.findViewById(R.id.btnTourna).performClick();

		WaitActivity2 lobby = next(WaitActivity2.class);
		String id = lobby.getIntent().getStringExtra("gameid");
		assertTrue(id.endsWith("tt"));
		assertEquals(90, Settings.getCoins(app));
		join("sasuke1", id);
		join("sakura1", id);
		ListView members = (ListView) lobby.findViewById(R.id.list);
		ImageView status = (ImageView) row(members, 1).findViewById(R.id.wait_time);
		waitFor(() -> status.getDrawable() != null
				&& shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.recieved);
		lobby.findViewById(R.id.findSelected).performClick();

		TournamentActivity pairs = next(TournamentActivity.class);
		ListView lv = (ListView) pairs.findViewById(R.id.list);
		assertEquals("naruto1", text(row(lv, 0), R.id.codename1));
		String rival = text(row(lv, 0), R.id.codename2), odd = text(row(lv, 1), R.id.codename1);
		assertEquals(odd, text(row(lv, 1), R.id.codename2));
		assertTrue(rival.startsWith("sa") && odd.startsWith("sa") && !rival.equals(odd));

		Intent game = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(id, game.getStringExtra("gameid"));
		assertEquals(rival, ((Player) game.getParcelableExtra("opponent")).getCodename());
		String other = http("gameserver/init?gametype=tourna&gameid=" + id + "&codename=" + rival);
		assertTrue(other.startsWith("{\"resp\":\"yes\"") && other.contains("naruto1"));
		assertTrue(http("gameserver/init?gametype=tourna&gameid=" + id + "&codename=" + odd).startsWith("{\"resp\":\"no\""));
	}

	/** An invitee whose coins cover the fee accepts the invite: the fee is paid, the lobby lists the members, cancel leaves. */
	@Test
	public void feePaidOnJoin() throws Exception {
		login("naruto1");
		Settings.saveCoins(30, app);
		String id = InviteTest.invite("create-tourna", 10);
		poller = InviteTest.poll(app, true);
		Robolectric.buildActivity(SubMenuActivity.class).setup();
		Dialog d = waitFor(() -> ShadowDialog.getLatestDialog());
		assertEquals("New tournament invite from @sasuke1", InviteTest.text(d));
		d.findViewById(R.id.buttonPositive).performClick();
		WaitActivity2 lobby = next(WaitActivity2.class);
		assertEquals(id, lobby.getIntent().getStringExtra("gameid"));
		assertEquals(20, Settings.getCoins(app));
		ListView members = (ListView) lobby.findViewById(R.id.list);
		assertTrue(text(row(members, 1), R.id.wait_name).endsWith("(naruto1)"));
		lobby.findViewById(R.id.btnCancel).performClick();
		waitFor(() -> lobby.isFinishing());
	}
}
