package com.velremex.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Card;
import com.velremex.naruto.games.GameWorld;
import com.velremex.naruto.games.Player;
import com.velremex.util.Settings;
import com.velremex.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The arcade fight from the fight menu, played by touch against the computer. */
public class ArcadeTest extends AppTest {

	private GameWorld world;
	private float width, height;

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		world.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger down and up on the hand strip, moved by dx (0: a tap on the centre card). */
	private void stroke(float dx) {
		// The hand strip is near the bottom: on an 800 px screen, y is 752.
		float y = height - 0.06f * height;
		touch(MotionEvent.ACTION_DOWN, width / 2, y);
		touch(MotionEvent.ACTION_UP, width / 2 + dx, y);
	}

	/** Taps the centre card (lock, then play) until the player's move is made. */
	private Card playCentreCard() throws Exception {
		Card before = world.lastPlayer;
		// The first tap only locks the card, so tapping repeats until lastPlayer becomes a
		// different card.
		return waitFor(() -> {
			stroke(0);
			return world.lastPlayer != before ? world.lastPlayer : null;
		});
	}

	/** Utils: a name in less room than "..." takes, and pixels to dp at high density. */
	@Test
	@Config(qualifiers = "hdpi")
	public void ellipsisAndDp() {
		// A width of 1 px holds none of the name, so the result is "...".
		assertEquals("...", Utils.ellipse("sakon", 1, new Paint()));
		// hdpi means density 1.5, so 15 px / 1.5 = 10 dp.
		assertEquals(10, Utils.getDPFromPixels(15, Robolectric.buildActivity(HelpActivity.class).get()), 0);
	}

	@Test
	public void fightFromMenuToGameOverByTouch() throws Exception {
		login("sakon");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		MenuTest.touch(menu.findViewById(R.id.menu_new));
		MenuTest.touch(next(FightMenuActivity.class).findViewById(R.id.next));
		next(OpponentActivity.class);
		GameActivity game = next(GameActivity.class);
		world = game.gp;
		DisplayMetrics m = new DisplayMetrics();
		game.getWindowManager().getDefaultDisplay().getMetrics(m);
		width = m.widthPixels;
		height = m.heightPixels;

		// the centre card of a fresh hand is played by two taps; the computer answers
		int chakra = world.player.getChakara();
		Card played = playCentreCard();
		// Playing a card costs the player that card's chakra.
		assertEquals(chakra - played.getChakara(), world.player.getChakara());
		Card before = world.lastOpponent;
		waitFor(() -> world.lastOpponent != before);

		// swipes move the selection to the first card, the rasengan; two rounds end with it
		for (int i = 0; i < 3; i++)
			stroke(width / 4);
		for (int round = 1; round <= 2; round++) {
			Player computer = world.opponent;
			waitFor(() -> {
				// Health 1 lets one hit end the round. The wait ends when a new computer opponent
				// appears or the win has paid coins.
				world.opponent.setHealth(1);
				stroke(0);
				return world.opponent != computer || Settings.getCoins(app) > 0;
			});
		}
		assertEquals("rasengan", world.lastPlayer.getName());

		// game over: a win pays (0+1)*5, scores one (the stand-in hears it) and is counted
		assertEquals(5, Settings.getCoins(app));
		assertEquals(1, Settings.getPlayer(app).getScore());
		assertEquals(1, Settings.getStat(app).getTotalOfflinePlay());
		// The score reaches the server asynchronously, so the test waits for it.
		waitFor(() -> http("webapp/profile?codename=sakon").contains("\"score\":1"));
		// A tap at the bottom-right corner leaves the game-over screen for the fight menu.
		touch(MotionEvent.ACTION_DOWN, width - 1, height - 1);
		touch(MotionEvent.ACTION_UP, width - 1, height - 1);
		FightMenuActivity menu2 = next(FightMenuActivity.class);
		assertTrue(game.isFinishing());

		// every opponent fought: "next" queues them afresh, not after the old ones
		int queued = Assets.arcade_players.size();
		// Marks every queued opponent as already fought.
		Assets.current_position = queued;
		MenuTest.touch(menu2.findViewById(R.id.next));
		next(OpponentActivity.class);
		// An unchanged size shows the old opponents were replaced rather than kept ahead of the
		// new ones.
		assertEquals(queued, Assets.arcade_players.size());
	}
}
