package com.velremex.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Player;
import com.velremex.object.Buddy;
import com.velremex.util.VelremexDB;
import com.velremex.util.VelremexHelper;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Online random game, challenging a friend, the opponent's mini profile, and the rules they rest on. */
public class OnlineGameTest extends AppTest {

	/**
	 * The asset table is static and shared by every test in the run, so it is filled only when
	 * still empty.
	 */
	@Before
	public void loadAssets() {
		if (Assets.all.isEmpty())
			Assets.load(app);
	}

	/**
	 * A down and an up at the same time and point, sent through dispatchTouchEvent so the view's
	 * listeners see one whole tap.
	 */
	static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the selected (middle) card of the hand strip until the game has played it. */
	static void playCard(GameActivity game, String card) throws Exception {
		// The hand strip is taken to lie at the middle of the width and 94% of the screen height.
		DisplayMetrics m = game.getResources().getDisplayMetrics();
		// The tap is repeated until the game names the card as last played, so taps that land
		// before the game takes one are simply retried.
		waitFor(() -> {
			tap(game.gp, m.widthPixels / 2f, m.heightPixels * 0.94f);
			return card.equals(game.gp.lastPlayer.getName());
		});
	}

	/** The other player (sasuke1, with Naruto) sends an init request. */
	static String init(String type, String more) throws Exception {
		// sasuke1 is registered on every call, so callers need not register him first.
		register("sasuke1");
		// `more` is appended as it is, so it must start with "&".
		return http("gameserver/init?codename=sasuke1&shinobi=naruto+uzumaki&level=0&gametype=" + type + more);
	}

	static String create() throws Exception {
		return new JSONObject(init("create", "")).getString("gameid");
	}

	static String read(String gameid) throws Exception {
		// Callers search this whole answer for the message they expect.
		return http("gameserver/read?codename=sasuke1&lstmsg=0&gameid=" + gameid);
	}

	/** Leaves the screen (Back: pause, stop, destroy) and waits until the threads it started have ended. */
	static void leave(ActivityController<?> screen) throws Exception {
		// Back's lifecycle order: pause, stop, then destroy.
		screen.pause().stop().destroy();
		waitFor(() -> {
			// Only live threads are listed, so the wait ends once every thread this screen started
			// has returned.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getEnclosingClass() == screen.get().getClass()) {
					// this$0 is the outer instance of an inner thread class; it keeps threads of
					// another instance of the same screen class from counting.
					Field outer = t.getClass().getDeclaredField("this$0");
					outer.setAccessible(true);
					if (outer.get(t) == screen.get())
						return false;
				}
			return true;
		});
	}

	/**
	 * Set by startedGame and read afterwards by the tests that use it.
	 */
	private String id;

	/** A started game of naruto1 (the app's player) against sasuke1, opened as WaitActivity opens it. */
	GameActivity startedGame() throws Exception {
		// naruto1 joins sasuke1's open game and sasuke1 starts it, so the server holds a running
		// game before the screen opens.
		login("naruto1");
		id = create();
		http("gameserver/init?codename=naruto1&shinobi=naruto+uzumaki&level=0&gametype=join");
		init("start", "&gameid=" + id);
		// These extras are the ones WaitActivity passes; "first" is sasuke1, the creator.
		Intent i = new Intent(app, GameActivity.class).putExtra("gameid", id).putExtra("online", true)
				.putExtra("opponent", new Player("sasuke1", "sasuke1")).putExtra("opponent_c", "naruto uzumaki")
				.putExtra("player_c", "naruto uzumaki").putExtra("first", "sasuke1");
		return Robolectric.buildActivity(GameActivity.class, i).setup().get();
	}

	/** Back, then "yes" in the game's question. */
	static void quit(GameActivity game) throws Exception {
		// Back only asks the question; the game quits on the positive button.
		game.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> game.isFinishing());
	}

	/**
	 * With no open game the server's answer is shown; the app joins the other's game; a card
	 * travels each way, the other's win ends it, the app quits.
	 */
	@Test
	public void randomGame() throws Exception {
		login("naruto1");
		SubMenuActivity menu = Robolectric.buildActivity(SubMenuActivity.class).setup().get();
		// With no open game on the server, this first tap only brings the toast.
		tap(menu.findViewById(R.id.join), 1, 1);
		assertEquals("No game found, you can start a new game", lastToast());
		String id = create();
		// Now that sasuke1's game is open, the same tap joins it.
		tap(menu.findViewById(R.id.join), 1, 1);
		next(WaitActivity.class);
		// The start moves the app from the wait screen through the opponent screen into the game.
		init("start", "&gameid=" + id);
		next(OpponentActivity.class);
		GameActivity game = next(GameActivity.class);
		assertEquals("sasuke1", game.gp.opponent.getCodename());

		// same health, so the creator named first opens
		http("gameserver/play?codename=sasuke1&msgtype=game&card=summon&shinobi=naruto&gameid=" + id);
		// 720 is the opponent's health once his summon has been applied on the app's side.
		waitFor(() -> game.gp.opponent.getHealth() == 720);
		playCard(game, "summon");
		// The app's card has reached the server.
		waitFor(() -> read(id).contains("\"card\":\"summon\""));

		// the other's win ends the game; its quit menu (bottom left) answers only on the game-over screen
		http("gameserver/play?codename=sasuke1&msgtype=win&gameid=" + id);
		DisplayMetrics m = game.getResources().getDisplayMetrics();
		waitFor(() -> {
			// The tap is repeated until the game-over screen is up and the quit finishes the game.
			tap(game.gp, 1, m.heightPixels - 1);
			return game.isFinishing();
		});
		// The app's quit has reached the server.
		waitFor(() -> read(id).contains("\"msgtype\":\"quit\""));
	}

	/** A friend's row button and UserDetailActivity's challenge both invite him and wait as creator. */
	@Test
	public void challengeFriend() throws Exception {
		login("naruto1");
		register("sasuke1");
		// Stored locally so the friend list has a row for him.
		VelremexDB.getInstance(app).insertUser("sasuke1", new Gson().toJson(new Buddy("sasuke1", "Sasuke")), "Sasuke");
		ChallengeFriendActivity list = Robolectric.buildActivity(ChallengeFriendActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// The list fills on a worker, so the row is awaited.
		View row = waitFor(() -> lv.getChildAt(0));
		// A row reads "name (codename)".
		assertEquals("Sasuke (sasuke1)", ((TextView) row.findViewById(R.id.code)).getText().toString());
		row.findViewById(R.id.btnInvite).performClick();
		invited();

		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent(app, UserDetailActivity.class).putExtra("userId", "sasuke1")).setup().get();
		// The challenge button is the second child of the follow button's parent.
		ViewGroup buttons = (ViewGroup) detail.findViewById(R.id.followButton).getParent();
		buttons.getChildAt(1).performClick();
		invited();
	}

	/** The creator's WaitActivity was started for a new invite, which reached sasuke1 as a challenge. */
	private void invited() throws Exception {
		// getNextStartedActivity takes the intent off the queue, so the second call finds only the
		// second invite.
		Intent i = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(WaitActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("creator", false));
		String mentions = http("webapp/mentions?codename=sasuke1");
		// The invite reaches sasuke1 as a type 3 mention from naruto1 whose message is the game
		// id.
		assertTrue(mentions.contains("\"type\":3,\"codename\":\"naruto1\""));
		assertTrue(mentions.contains("\"message\":\"" + i.getStringExtra("gameid") + "\""));
	}

	/**
	 * The wait loop: the creator's check turns to start once the friend is in (shown), and "yes"
	 * opens the game; a joiner's cancel quits the game, says so and closes the screen; leaving
	 * ends the poll.
	 */
	@Test
	public void waitLoop() throws Exception {
		login("naruto1");
		// naruto1 creates the invite game, naming sasuke1 as the one player invited.
		String id = new JSONObject(http("gameserver/init?codename=naruto1&shinobi=naruto+uzumaki&level=0&gametype=create-invite&players=sasuke1")).getString("gameid");
		WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, new Intent(app, WaitActivity.class)
				.putExtra("gameid", id).putExtra("creator", true).putExtra("mode", 0)).setup().get();
		TextView status = (TextView) wait.findViewById(R.id.text);
		// sasuke1's join is what the creator's check sees before it starts OpponentActivity.
		init("join-invite", "&gameid=" + id);
		Intent i = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(OpponentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("sasuke1", ((Player) i.getParcelableExtra("opponent")).getCodename());
		// The creator opens the game.
		assertEquals("naruto1", i.getStringExtra("first"));
		// The layout's text is what is drawn; it is null until the view has been laid out.
		waitFor(() -> status.getLayout() != null && "Starting...".contentEquals(status.getLayout().getText()));
		assertTrue(init("check", "&gameid=" + id).contains("\"resp\":\"yes\""));

		// Second part: naruto1 now joins sasuke1's open game as a joiner.
		String open = create();
		http("gameserver/init?codename=naruto1&shinobi=naruto+uzumaki&level=0&gametype=join");
		wait = Robolectric.buildActivity(WaitActivity.class, new Intent(app, WaitActivity.class)
				.putExtra("gameid", open).putExtra("creator", false).putExtra("mode", 0)).setup().get();
		wait.findViewById(R.id.btnCancel).performClick();
		// A final copy for the lambda, since `wait` is reassigned.
		WaitActivity w = wait;
		waitFor(() -> w.isFinishing());
		assertEquals("Quit successful", lastToast());
		// After the cancel, the game no longer lists naruto1.
		assertFalse(init("check", "&gameid=" + open).contains("naruto1"));

		// A screen without the "creator" extra; leave waits until its poll thread has ended.
		leave(Robolectric.buildActivity(WaitActivity.class, new Intent(app, WaitActivity.class)
				.putExtra("gameid", create()).putExtra("mode", 0)).setup());
	}

	/** The fight menu's online "next" asks the server off the UI thread; no reply leaves the menu as it is. */
	@Test
	public void onlineNextOffTheUiThread() throws Exception {
		login("naruto1");
		FightMenuActivity menu = Robolectric.buildActivity(FightMenuActivity.class, new Intent(app, FightMenuActivity.class)
				.putExtra("gameid", create()).putExtra("online", true)).setup().get();
		// An array, so the overriding method can hand the thread back to the test.
		Thread[] asked = new Thread[1];
		// Records the calling thread and answers null, standing for no reply from the server.
		menu.sh = new VelremexHelper(app) {
			@Override
			public String gameContinue(String gameid, String type) {
				asked[0] = Thread.currentThread();
				return null;
			}
		};
		MenuTest.touch(menu.findViewById(R.id.next));
		// The request was made on a thread other than the main looper's.
		assertNotEquals(Looper.getMainLooper().getThread(), waitFor(() -> asked[0]));
	}

	/** The other side's quit reaches the game through its poll thread and ends it. */
	@Test
	public void opponentQuits() throws Exception {
		GameActivity game = startedGame();
		http("gameserver/quit?codename=sasuke1&gameid=" + id);
		assertEquals("sasuke1 has quit game", lastToast());
		waitFor(() -> game.isFinishing());
	}

	/** Back and "yes" quit a running game: the other side gets the quit, and the game's poll thread ends. */
	@Test
	public void backQuits() throws Exception {
		GameActivity game = startedGame();
		quit(game);
		waitFor(() -> read(id).contains("\"msgtype\":\"quit\""));
		// gameThread is private, so it is read by reflection.
		Field f = game.gp.getClass().getDeclaredField("gameThread");
		f.setAccessible(true);
		Thread poll = (Thread) f.get(game.gp);
		waitFor(() -> !poll.isAlive());
	}

	/** A card the server does not take (three tries) is undone: chakra and the card come back. */
	@Test
	public void lostSendUndone() throws Exception {
		login("naruto1");
		// The server has no game "gone", so every send fails, and there is no "first" extra.
		Intent i = new Intent(app, GameActivity.class).putExtra("gameid", "gone").putExtra("online", true)
				.putExtra("opponent", new Player("sasuke1", "sasuke1")).putExtra("opponent_c", "sasuke uchiha")
				.putExtra("player_c", "naruto uzumaki");
		GameActivity game = Robolectric.buildActivity(GameActivity.class, i).setup().get();
		playCard(game, "summon");
		// Both the spent chakra and the played card are back.
		waitFor(() -> game.gp.player.getChakara() == 550 && game.gp.player.getCard("summon") != null);
		assertEquals(470, game.gp.player.getHealth());
		quit(game);
	}

	/** A tap on the opponent's name shows his mini profile, whose button follows him. */
	@Test
	public void opponentProfile() throws Exception {
		GameActivity game = startedGame();
		DisplayMetrics m = game.getResources().getDisplayMetrics();
		// The opponent's name sits at three quarters of the width on the top row.
		tap(game.gp, m.widthPixels * 0.75f, 1);
		View v = waitFor(() -> {
			Fragment f = game.getSupportFragmentManager().findFragmentByTag("dialog");
			return f == null ? null : f.getView();
		});
		Button follow = v.findViewById(R.id.followButton);
		// The button is enabled with "follow" only once the follow state has arrived.
		waitFor(() -> "follow".contentEquals(follow.getText()) && follow.isEnabled());
		assertEquals("sasuke1", ((TextView) v.findViewById(R.id.profile_name)).getText().toString());
		follow.performClick();
		// The follow has reached the server.
		waitFor(() -> http("webapp/isfollowing?codename=sasuke1&follower=naruto1").equals("yes"));
		quit(game);
	}
}
