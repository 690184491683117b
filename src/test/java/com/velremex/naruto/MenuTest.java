/*
 * Exercises the menu screens under Robolectric the way a user reaches them, through the main and
 * fight menus. The main menu's labels are driven by raw touch events and its buttons by clicks.
 * Each test checks the intent popped from the application's started-activity queue, the coins and
 * choices kept in Settings, the shinobi table, and the dialogs, toasts and views that result. It
 * also covers the settings list, the help and credits texts, and the web page screen's loading and
 * options menu.
 */
package com.velremex.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Shinobi;
import com.velremex.util.Settings;
import com.velremex.util.Utils;
import com.velremex.util.VelremexDB;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Main menu, shinobi, store, settings / help / credits, web page. */
public class MenuTest extends AppTest {

	/** A finger pressing and lifting on a menu label (the menus act on ACTION_UP). */
	static void touch(View v) {
		// Both events carry the same timestamp and fall at (1,1) inside the view; performClick
		// would not reach a handler that acts on touch events.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private void assertStarted(Class<? extends Activity> type) {
		// getNextStartedActivity removes the intent it returns, so successive calls check the
		// screens in the order they were started.
		assertEquals(type.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The fight menu, reached as a user does: main menu, "new game". */
	FightMenuActivity fightMenu() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		touch(menu.findViewById(R.id.menu_new));
		return next(FightMenuActivity.class);
	}

	private static String shownText(Activity a) {
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		// Expects the content view's first child to be a ViewGroup whose first child is the
		// TextView holding the screen's text.
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void mainMenuOpensScreensTogglesMusicAndAsksBeforeQuit() throws Exception {
		login("sakon");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// The text labels react to touch, while the settings, social and sound buttons further
		// down react to performClick.
		touch(menu.findViewById(R.id.menu_new));
		assertStarted(FightMenuActivity.class);
		touch(menu.findViewById(R.id.menu_help));
		assertStarted(HelpActivity.class);
		touch(menu.findViewById(R.id.menu_credit));
		assertStarted(CreditActivity.class);
		menu.findViewById(R.id.settings).performClick();
		assertStarted(SettingsActivity.class);
		menu.findViewById(R.id.social).performClick();
		assertStarted(FragmentTabsPager.class);

		ImageButton sound = (ImageButton) menu.findViewById(R.id.sound);
		// The first click turns music off and shows the sound_off icon; the second turns it back
		// on with sound_on.
		sound.performClick();
		assertFalse(Utils.ReadBoolean(app, "music", true));
		assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertTrue(Utils.ReadBoolean(app, "music", false));
		assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());

		// Back only opens the quit dialog; the screen finishes after the positive button, and
		// waitFor runs the looper until it does.
		menu.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.really_quit), shadowOf(quit).getMessage().toString());
		assertFalse(menu.isFinishing());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(menu::isFinishing);
	}

	@Test
	public void shinobiScreenSelectsAndBuys() throws Exception {
		login("sakon");
		Settings.saveCoins(600, app);
		touch(fightMenu().findViewById(R.id.shinobi));
		ShinobiActivity screen = next(ShinobiActivity.class);
		Button button = (Button) screen.findViewById(R.id.btnBuy);
		String sasuke = app.getString(R.string.sasuke), sakura = app.getString(R.string.sakura);

		screen.findViewById(R.id.shinobi_sasuke).performClick();
		// Selecting sasuke fills the bars with its health and chakra, and the button shows its
		// price of 500.
		assertEquals(520, ((ProgressBar) screen.findViewById(R.id.healthBar)).getProgress());
		assertEquals(500, ((ProgressBar) screen.findViewById(R.id.chakraBar)).getProgress());
		assertEquals(" 500 ", button.getText().toString());
		button.performClick();
		// 600 coins minus 500 leaves 100, and the bought shinobi becomes the selected one.
		assertEquals(100, Settings.getCoins(app));
		assertEquals(sasuke, Settings.getShinobi(app));
		Shinobi stored = new Shinobi(sasuke, 0, 0, true, 1);
		// fetchShinobi copies the stored locked flag onto this object, so the check reads the
		// table rather than the in-memory Assets roster.
		VelremexDB.getInstance(app).fetchShinobi(Collections.singletonList(stored));
		assertFalse(stored.isLocked());

		screen.findViewById(R.id.shinobi_sakura).performClick();
		// Sakura costs 500 but only 100 coins remain, so the purchase is refused: she stays locked
		// and the coins stay at 100.
		button.performClick();
		assertTrue(Assets.getShinobi(sakura).isLocked());
		assertEquals(100, Settings.getCoins(app));

		screen.findViewById(R.id.shinobi_naruto).performClick();
		// Naruto is unlocked from the start, so the button offers SELECT in place of a price.
		assertEquals(" SELECT ", button.getText().toString());
		button.performClick();
		assertEquals(app.getString(R.string.naruto), Settings.getShinobi(app));
	}

	@Test
	public void storeSellsShinobiForCoinsAndSendsPacksToTheBrowser() throws Exception {
		login("sakon");
		Settings.saveCoins(700, app);
		// the app was opened before: the main menu loads the roster again
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		touch(fightMenu().findViewById(R.id.store));
		StoreActivity store = next(StoreActivity.class);
		ListView list = (ListView) store.findViewById(R.id.list);
		// header, the six locked shinobi, header, three KK packs
		assertEquals(11, list.getAdapter().getCount());

		// Item 1 is the first locked shinobi, sasuke at 500: 700 leaves 200, he is unlocked, and
		// the list shrinks from 11 to 10 entries.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(200, Settings.getCoins(app));
		assertEquals("200KK", ((TextView) store.findViewById(R.id.cash)).getText().toString());
		assertFalse(Assets.getShinobi(app.getString(R.string.sasuke)).isLocked());
		assertEquals(10, list.getAdapter().getCount());

		ShadowToast.reset();
		// Item 1 is now another locked shinobi, and every seeded price other than naruto's is at
		// least 500, which is more than the 200 coins left.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(app.getString(R.string.insufficient), lastToast());
		assertEquals(200, Settings.getCoins(app));

		// With one shinobi gone, items are header 0, shinobi 1 to 5, header 6, so 7 is the first
		// pack; it opens a browser view and leaves the coins as they were.
		list.getAdapter().getView(7, null, list).performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().contains("product_id=1000"));
		assertEquals(200, Settings.getCoins(app));
	}

	@Test
	public void settingsEditThePreferencesHelpAndCreditsShowTexts() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = settings.getListView();
		// Clicks the first two preferences; both read true by default, and the asserts expect them
		// to be sound and music in that order, each switched off.
		for (int i = 0; i < 2; i++)
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		assertFalse(Utils.ReadBoolean(app, "sound", true));
		assertFalse(Utils.ReadBoolean(app, "music", true));

		login("sakon");
		assertEquals(app.getString(R.string.help_text), shownText(Robolectric.buildActivity(HelpActivity.class).setup().get()));
		assertEquals(app.getString(R.string.credits_text),
				shownText(Robolectric.buildActivity(CreditActivity.class).setup().get()));
	}

	@Test
	public void webpageShowsItsSourceWithReloadAndDone() throws Exception {
		String html = "<html><body>Checkout #1: 100%</body></html>"; // taken as markup, not as a URL
		WebpageActivity page = Robolectric
				.buildActivity(WebpageActivity.class, new Intent(app, WebpageActivity.class).putExtra("source", html))
				.setup().get();
		WebView view = page.findViewById(R.id.webview);
		// The extra is loaded unchanged through loadDataWithBaseURL, so characters such as # and %
		// reach the page intact.
		assertEquals(html, shadowOf(view).getLastLoadDataWithBaseURL().data);
		RoboMenu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		assertEquals("Reload", menu.getItem(0).getTitle().toString());
		((RoboMenuItem) menu.getItem(0)).click();
		assertEquals(1, shadowOf(view).getReloadInvocations());
		((RoboMenuItem) menu.getItem(1)).click();
		assertTrue(page.isFinishing());
	}
}
