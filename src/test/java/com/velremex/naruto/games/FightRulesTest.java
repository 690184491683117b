package com.velremex.naruto.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import com.velremex.naruto.AppTest;
import com.velremex.naruto.GameActivity;
import com.velremex.naruto.R;
import com.velremex.util.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules of the arcade fight (GameWorld against the computer's GamePlayer). */
public class FightRulesTest extends AppTest {

	private GameActivity activity;

	/** The game screen as OpponentActivity starts it, for naruto against the given shinobi. */
	private GameWorld game(String opponent) throws Exception {
		Assets.load(app);
		Intent i = new Intent(app, GameActivity.class).putExtra("opponent_c", opponent)
				.putExtra("player_c", app.getString(R.string.naruto)).putExtra("online", false);
		activity = Robolectric.buildActivity(GameActivity.class, i).setup().get();
		// The GameWorld view is the only child that GameActivity puts in the content view.
		return (GameWorld) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Waits out the "ROUND" splash. */
	private GameWorld running(String opponent) throws Exception {
		GameWorld g = game(opponent);
		waitFor(() -> g.state == GameWorld.GameState.Running);
		return g;
	}

	@Test
	public void weakerSideOpensAndOnlyThePlayerInTurnPlays() throws Exception {
		login("sakon");
		GameWorld g = game(app.getString(R.string.sasuke));
		// sakon is the stronger side against sasuke, so naruto opens. Against zetsu1 the computer
		// opens.
		assertTrue(g.player.isMyturn());
		assertFalse(g.opponent.isMyturn());

		g = game("zetsu1");
		assertTrue(g.opponent.isMyturn());
		g.state = GameWorld.GameState.Running;
		g.playCard(g.player.getCard("rasengan"), g.player, g.opponent);
		// Naruto's chakra is still at its opening 550 (see the frame test), so the out-of-turn
		// card was not played.
		assertEquals(550, g.player.getChakara());
		assertEquals(400, g.opponent.getHealth());
		g.state = GameWorld.GameState.Paused;

		// back asks before leaving the fight
		activity.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);
	}

	/** The texts one frame draws. */
	private static String frame(GameWorld g) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		g.onDraw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		StringBuilder texts = new StringBuilder();
		// ShadowCanvas records each drawText in order. Joining with '|' lets contains() check both
		// the texts and their order.
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			texts.append(shadow.getDrawnTextEvent(i).text).append('|');
		return texts.toString();
	}

	@Test
	public void screenShowsTheRoundThePlayAndTheReward() throws Exception {
		login("sakon");
		GameWorld g = game(app.getString(R.string.sasuke));
		assertTrue(frame(g).contains("ROUND 1|"));
		g.state = GameWorld.GameState.Running;
		String play = frame(g);
		// The values are player health 470, opponent health 520, player chakra 550 and opponent
		// chakra 500: the opening values against sasuke.
		assertTrue(play, play.contains("sakon|NARUTO|Game|SASUKE|470|520|550|500|" + app.getString(R.string.your_turn) + "|"));
		g.state = GameWorld.GameState.GameOver;
		g.win = true;
		g.prize = 10;
		// A prize of 10 is drawn as "10KK".
		assertTrue(frame(g).contains("REWARD: |10KK|"));
	}

	@Test
	public void aBlowToTheKillLineMustBeCancelled() throws Exception {
		login("sakon");
		GameWorld g = running(app.getString(R.string.sasuke));
		Card rasengan = g.player.getCard("rasengan");
		// 520 - 250 is under the line (350), sasuke holds a cancel card: he must answer with it
		g.playCard(rasengan, g.player, g.opponent);
		assertTrue(g.cancel);
		assertTrue(g.opponent.isMyturn());
		// The computer answers on its own thread; this waits for its tskyomi.
		waitFor(() -> g.lastOpponent.getName().equals("tskyomi"));
		assertSame(rasengan, g.lastOpponent.cancel);
		assertFalse(g.cancel);
		assertEquals(520, g.opponent.getHealth());
		assertEquals(470 - 50, g.player.getHealth());
		assertNull(g.opponent.getCard("tskyomi"));
		assertTrue(g.player.isMyturn());

		// the computer's chidori brings naruto under the line: only his cancel card is taken
		g.player.setMyTurn(false);
		g.opponent.setMyTurn(true);
		g.playCard(g.opponent.getCard("chidori"), g.opponent, g.player);
		assertTrue(g.cancel);
		g.playCard(rasengan, g.player, g.opponent);
		// While a cancel is pending, any other card is refused with this toast and does no damage,
		// so the opponent stays at 520.
		assertEquals(activity.getString(R.string.must_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals(520, g.opponent.getHealth());
		Card shadow = g.player.getCard("shadow");
		g.playCard(shadow, g.player, g.opponent);
		g.state = GameWorld.GameState.Paused;
		assertFalse(g.cancel);
		assertSame(shadow, g.lastPlayer);
		assertNull(g.player.getCard("shadow"));
	}

	/**
	 * The computer plays only a card it can pay for: at 450 health or more its mode card before
	 * attacks it can't afford; with nothing playable it passes the turn.
	 */
	@Test
	public void computerPlaysWhatItCanPayOrPasses() throws Exception {
		login("sakon");
		GameWorld g = running(app.getString(R.string.naruto));
		GamePlayer computer = (GamePlayer) g.opponent;
		computer.removeCard(computer.getCard("summon"));
		computer.setChakara(100);
		// answering a played card, not opening (an opening move picks at random among what it can pay)
		assertSame(computer.getCard("nine"), computer.playCard(g.player.getCard("rasengan")));

		for (String card : new String[] { "shadow", "nine", "sagemode" })
			computer.removeCard(computer.getCard(card));
		// At 300 health and 0 chakra, none of the remaining cards can be paid for.
		computer.setHealth(300);
		computer.setChakara(0);
		g.player.setMyTurn(false);
		computer.setMyTurn(true);
		g.gamePlay();
		waitFor(() -> g.player.isMyturn());
		assertFalse(computer.isMyturn());
		// Naruto's health is unchanged, so the computer passed instead of attacking.
		assertEquals(470, g.player.getHealth());
		g.state = GameWorld.GameState.Paused;
	}

	/** Below 450 health with only a cancel card and nothing to reverse, the computer plays it and the turn passes. */
	@Test
	public void computerCancelsWithNothingToReverse() throws Exception {
		login("sakon");
		GameWorld g = running(app.getString(R.string.sakura));
		GamePlayer computer = (GamePlayer) g.opponent;
		// This iterates over a copy, so removing cards cannot disturb the loop.
		for (Card c : new ArrayList<Card>(computer.card))
			if (c.getType() != Card.CANCEL)
				computer.removeCard(c);
		computer.setHealth(300);
		g.playCard(g.player.getCard("summon"), g.player, g.opponent);
		// Both conditions must hold: the turn is back with naruto and the computer's cancel card
		// is spent.
		waitFor(() -> g.player.isMyturn() && computer.getCard("mysticalpalm") == null);
		assertEquals(activity.getString(R.string.cant_cancel), lastToast());
		g.state = GameWorld.GameState.Paused;
	}

	/** A bonus counts once on each blow; the next round deals the cards as they were built. */
	@Test
	public void bonusesStayOffTheCards() throws Exception {
		login("sakon");
		GameWorld g = game("zetsu3");
		g.state = GameWorld.GameState.Paused;
		// nine tail mode: 50 more on each attack, and tail may be played
		g.playCard(g.player.getCard("nine"), g.player, g.opponent);
		g.playCard(g.player.getCard("rasengan"), g.player, g.opponent);
		g.playCard(g.player.getCard("rasengan"), g.player, g.opponent);
		// Each rasengan does 250 plus the 50 mode bonus, so the two blows total 600.
		assertEquals(500 - 2 * 300, g.opponent.getHealth());
		g.restart();
		assertTrue(g.player.getCard("tail").isCondition());
		g.playCard(g.player.getCard("rasengan"), g.player, g.opponent);
		// After restart the same card does its plain 250, so the bonus was not written into the
		// card.
		assertEquals(500 - 250, g.opponent.getHealth());
	}

	@Test
	public void firstToTwoRoundsWinsAndIsPaid() throws Exception {
		Player me = login("sakon");
		// The score is one point under the level-2 score that this win reaches.
		me.setScore(45);
		Settings.savePlayer(me, app);
		GameWorld g = running(app.getString(R.string.sasuke));
		// a tie goes to the computer
		g.player.setHealth(300);
		g.opponent.setHealth(300);
		g.player.setChakara(0);
		g.opponent.setChakara(0);
		// Health is equal and neither side has chakra left, so the round ends in the computer's
		// favour.
		g.updateTurn();
		assertEquals(GameWorld.GameState.Continue, g.state);
		Player first = g.opponent;
		waitFor(() -> g.state == GameWorld.GameState.Running);
		// The new round brings a fresh opponent at full health (520) and restores naruto's chakra
		// to 550.
		assertNotSame(first, g.opponent);
		assertEquals(520, g.opponent.getHealth());
		assertEquals(550, g.player.getChakara());
		// the splash's and the new round's threads end: none waits on itself
		waitFor(() -> {
			for (StackTraceElement[] t : Thread.getAllStackTraces().values())
				if (Arrays.toString(t).matches(".*Thread\\.join.*GameWorld\\$.*"))
					return false;
			return true;
		});

		// round 2 ends on the UI thread
		assertEquals(0, Settings.getCoins(app));
		g.opponent.setHealth(0);
		g.updateTurn();
		waitFor(() -> g.state == GameWorld.GameState.Running);
		// the last round ends on the computer's move: with an empty hand it passes, on its own thread
		assertEquals(0, Settings.getCoins(app));
		g.opponent.setHealth(0);
		GamePlayer computer = (GamePlayer) g.opponent;
		for (Card c : new ArrayList<Card>(computer.card))
			computer.removeCard(c);
		g.gamePlay();
		// the level-up's dialog comes last
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog()).isShowing());
		assertEquals(GameWorld.GameState.GameOver, g.state);
		assertTrue(g.win);
		// level 1 pays (1+1)*5; the score 46 reaches level 2, which adds 50
		assertEquals(10, g.prize);
		assertEquals(60, Settings.getCoins(app));
		assertEquals(46, Settings.getPlayer(app).getScore());
		Stat stat = Settings.getStat(app);
		assertEquals(1, stat.getTotalScore());
		assertEquals(1, stat.getTotalOfflinePlay());
		assertEquals(1, stat.getTotalPlay());
		assertEquals(10, stat.getTotalCoins());
		// The score reaches the server asynchronously; this waits until the profile shows 46.
		waitFor(() -> http("webapp/profile?codename=sakon").contains("\"score\":46"));
	}
}
