package com.velremex.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Player;
import com.velremex.object.Buddy;
import com.velremex.util.Settings;
import com.velremex.util.VelremexDB;

import org.junit.After;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tournament: lobby, start, pairing (with an odd player), the match, and the fee. */
public class TournamentTest extends AppTest {

	private ServiceController<ListenerService> poller;

	@Before
	public void loadAssets() {
		if (Assets.all.isEmpty())
			Assets.load(app);
	}

	/**
	 * Only the invite tests create the poller, so it is destroyed only when set.
	 */
	@After
	public void stopPoller() {
		if (poller != null)
			poller.destroy();
	}

	/** A member joins over plain HTTP, as his app's invite dialog does. */
	static String join(String codename, String id) throws Exception {
		register(codename);
		// price=10 is the fee the member pays to join.
		return http("gameserver/init?codename=" + codename + "&shinobi=sasuke+uchiha&level=0&price=10&gametype=join-tourna&gameid=" + id);
	}

	static View row(ListView lv, int i) throws Exception {
		// Rows appear once the list has loaded, so each is awaited.
		return waitFor(() -> lv.getChildAt(i));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger down and up on the game's hand strip, moved by dx (0: a tap on the selected card). */
	static void stroke(GameActivity g, float dx) {
		DisplayMetrics m = g.getResources().getDisplayMetrics();
		float x = m.widthPixels / 2f, y = m.heightPixels * 0.94f;
		long now = SystemClock.uptimeMillis();
		g.gp.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up at x + dx makes a swipe; dx 0 is a tap.
		g.gp.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/**
	 * Plays the rasengan (the first card, reached by swipes) by two taps once the round runs and
	 * the turn is the app's. The first swipe goes left, as the selection can be left before the
	 * hand when a round ends. With finish, both sides are first brought to 1 health (on a tie the
	 * app, named first, opens), so the blow ends the round.
	 */
	static void rasengan(GameActivity g, boolean finish) throws Exception {
		// A swipe is a quarter of the screen's width.
		float w = g.getResources().getDisplayMetrics().widthPixels / 4f;
		// The whole sequence repeats until the card lands, so a try made on the other's turn is
		// simply retried.
		waitFor(() -> {
			stroke(g, -w);
			for (int i = 0; i < 4; i++)
				stroke(g, w);
			if (finish) {
				// Health is set on each try, just before the taps, so whichever try lands ends the
				// round.
				g.gp.player.setHealth(1);
				g.gp.opponent.setHealth(1);
			}
			stroke(g, 0);
			stroke(g, 0);
			// With finish, the round's end shows as the opponent's health at or below 0.
			return finish ? g.gp.opponent.getHealth() <= 0 : "rasengan".equals(g.gp.lastPlayer.getName());
		});
	}

	/** Waits for the next round's deal. */
	static void nextRound(GameActivity g) throws Exception {
		// A new deal shows as the opponent alive again with "start" as his last card.
		waitFor(() -> g.gp.opponent.getHealth() > 0 && "start".equals(g.gp.lastPlayer.getName()));
	}

	/**
	 * The app invites two buddies with a fee, both join; the lobby shows them joined, the
	 * creator starts, the pairs are listed (the third member alone, as he waits a round) and each
	 * player of the first pair reaches his match. The app wins it by touch, goes on through the
	 * fight menu to the final against the third, wins it too and is paid the fees. In a second
	 * tournament his first opponent quits.
	 */
	@Test
	public void tournament() throws Exception {
		login("naruto1");
		// 100 coins; creating with a fee of 10 leaves 90.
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
		// A tournament's id ends with "tt".
		assertTrue(id.endsWith("tt"));
		assertEquals(90, Settings.getCoins(app));
		join("sasuke1", id);
		join("sakura1", id);
		ListView members = (ListView) lobby.findViewById(R.id.list);
		ImageView status = (ImageView) row(members, 1).findViewById(R.id.wait_time);
		// The "recieved" drawable marks a member who has joined.
		waitFor(() -> status.getDrawable() != null
				&& shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.recieved);
		lobby.findViewById(R.id.findSelected).performClick();

		TournamentActivity pairs = next(TournamentActivity.class);
		ListView lv = (ListView) pairs.findViewById(R.id.list);
		// The app is in the first pair; the odd member appears on both sides of the second row.
		assertEquals("naruto1", text(row(lv, 0), R.id.codename1));
		String rival = text(row(lv, 0), R.id.codename2), odd = text(row(lv, 1), R.id.codename1);
		assertEquals(odd, text(row(lv, 1), R.id.codename2));
		assertTrue(rival.startsWith("sa") && odd.startsWith("sa") && !rival.equals(odd));

		Intent game = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(id, game.getStringExtra("gameid"));
		assertEquals(rival, ((Player) game.getParcelableExtra("opponent")).getCodename());
		// The rival's init answers yes, naming naruto1; the odd member's answers no until the
		// final.
		String other = http("gameserver/init?gametype=tourna&gameid=" + id + "&codename=" + rival);
		assertTrue(other.startsWith("{\"resp\":\"yes\"") && other.contains("naruto1"));
		assertTrue(http("gameserver/init?gametype=tourna&gameid=" + id + "&codename=" + odd).startsWith("{\"resp\":\"no\""));

		// two rounds won by touch win the match, the last blow a kill (no cancel card left), which pays the online win
		GameActivity match = Robolectric.buildActivity(GameActivity.class, game).setup().get();
		rasengan(match, true);
		nextRound(match);
		match.gp.opponent.removeCard("tskyomi");
		rasengan(match, true);
		// 90 after the fee plus 10 for the online win.
		waitFor(() -> Settings.getCoins(app) == 100);
		// "next" (bottom right) until the fight menu opens; the card and wins sent after the kill decide no final
		DisplayMetrics m = app.getResources().getDisplayMetrics();
		Intent menu = waitFor(() -> {
			// The bottom-right tap is repeated until the next screen starts.
			OnlineGameTest.tap(match.gp, m.widthPixels - 1, m.heightPixels - 1);
			return shadowOf(app).getNextStartedActivity();
		});
		assertEquals(FightMenuActivity.class.getName(), menu.getComponent().getClassName());
		// The odd member is now paired for the final.
		assertTrue(http("gameserver/init?gametype=tourna&gameid=" + id + "&codename=" + odd).startsWith("{\"resp\":\"yes\""));
		MenuTest.touch(Robolectric.buildActivity(FightMenuActivity.class, menu).setup().get().findViewById(R.id.next));
		next(WaitActivity.class);
		next(OpponentActivity.class);
		GameActivity fin = next(GameActivity.class);
		assertEquals(odd, fin.gp.opponent.getCodename());

		// the final: a round won, then the third answers the rasengan with his cancel card before the last blow
		rasengan(fin, true);
		nextRound(fin);
		rasengan(fin, false);
		// he answers once both rasengans of the final have reached him
		waitFor(() -> http("gameserver/read?lstmsg=0&gameid=" + id + "&codename=" + odd).split("\"rasengan\"").length == 3);
		http("gameserver/play?msgtype=game&card=tskyomi&gameid=" + id + "&codename=" + odd);
		waitFor(() -> "tskyomi".equals(fin.gp.lastOpponent.getName()));
		rasengan(fin, true);
		// the champion is paid the three fees
		waitFor(() -> Settings.getCoins(app) == 110 + 30);

		// in the next tournament, his first opponent quits: the quit reaches the app's match, which it wins
		String id2 = new JSONObject(http("gameserver/init?codename=sasuke1&shinobi=sasuke+uchiha&level=0&players=naruto1,sakura1&gametype=create-tourna")).getString("gameid");
		// The app's saved shinobi, with spaces sent as "+".
		http("gameserver/init?codename=naruto1&shinobi=" + Settings.getShinobi(app).replace(' ', '+') + "&level=0&gametype=join-tourna&gameid=" + id2);
		join("sakura1", id2);
		http("gameserver/init?codename=sasuke1&gametype=start&gameid=" + id2);
		// Opened with an empty players list.
		Robolectric.buildActivity(TournamentActivity.class, new Intent(app, TournamentActivity.class).putExtra("gameid", id2).putExtra("players", new ArrayList<String>())).setup();
		GameActivity quit = next(GameActivity.class);
		http("gameserver/quit?codename=sasuke1&gameid=" + id2);
		waitFor(() -> "sasuke1 has quit game".equals(ShadowToast.getTextOfLatestToast()));
		// The game's win flag is private, so it is read by reflection.
		Field win = quit.gp.getClass().getDeclaredField("win");
		win.setAccessible(true);
		waitFor(() -> win.getBoolean(quit.gp));
	}

	/** An invitee whose coins cover the fee accepts the invite: the fee is paid, the lobby lists the members, cancel leaves. */
	@Test
	public void feePaidOnJoin() throws Exception {
		login("naruto1");
		// 30 coins cover the fee of 10, leaving 20 after the join.
		Settings.saveCoins(30, app);
		String id = InviteTest.invite("create-tourna", 10);
		poller = InviteTest.poll(app);
		Robolectric.buildActivity(SubMenuActivity.class).setup();
		poller.create();
		Dialog d = waitFor(() -> ShadowDialog.getLatestDialog());
		assertEquals("New tournament invite from @sasuke1", InviteTest.text(d));
		d.findViewById(R.id.buttonPositive).performClick();
		WaitActivity2 lobby = next(WaitActivity2.class);
		assertEquals(id, lobby.getIntent().getStringExtra("gameid"));
		assertEquals(20, Settings.getCoins(app));
		ListView members = (ListView) lobby.findViewById(R.id.list);
		// The app's player is the second member listed.
		assertTrue(text(row(members, 1), R.id.wait_name).endsWith("(naruto1)"));
		lobby.findViewById(R.id.btnCancel).performClick();
		waitFor(() -> lobby.isFinishing());
	}

	/** The app's player waits out a bye: leaving the lobby or the pairs screen ends its poll. */
	@Test
	public void leavingEndsThePolls() throws Exception {
		login("naruto1");
		String id = new JSONObject(OnlineGameTest.init("create-tourna", "&players=sakura1,naruto1")).getString("gameid");
		join("sakura1", id);
		join("naruto1", id);
		http("gameserver/init?codename=sasuke1&gametype=start&gameid=" + id);
		// Each screen is opened for the started tournament and then left; leave waits for its poll
		// to end.
		for (Class<? extends BaseActivity> screen : List.of(WaitActivity2.class, TournamentActivity.class))
			OnlineGameTest.leave(Robolectric.buildActivity(screen, new Intent().putExtra("gameid", id)
					.putParcelableArrayListExtra("players", new ArrayList<>())).setup());
	}

	/** An invite accepted once the tournament has started: the refusal is shown and the fee given back. */
	@Test
	public void feeGivenBackWhenJoinRefused() throws Exception {
		login("naruto1");
		Settings.saveCoins(30, app);
		register("sasuke1");
		String id = new JSONObject(http("gameserver/init?codename=sasuke1&shinobi=sasuke+uchiha&level=0&players=naruto1,sakura1&price=10&gametype=create-tourna")).getString("gameid");
		join("sakura1", id);
		// The tournament starts before the app accepts, so the join is refused.
		http("gameserver/init?codename=sasuke1&gametype=start&gameid=" + id);
		poller = InviteTest.poll(app);
		Robolectric.buildActivity(SubMenuActivity.class).setup();
		poller.create();
		waitFor(() -> ShadowDialog.getLatestDialog()).findViewById(R.id.buttonPositive).performClick();
		assertEquals("No game found", lastToast());
		// The fee of 10 comes back, restoring the 30.
		waitFor(() -> Settings.getCoins(app) == 30);
	}
}
