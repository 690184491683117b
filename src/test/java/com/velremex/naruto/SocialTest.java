package com.velremex.naruto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.devsmart.android.ui.HorizontalListView;
import com.velremex.adapter.LeaderboardAdapter;
import com.velremex.util.Settings;
import com.velremex.util.VelremexDB;
import com.velremex.util.VelremexHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Social hub, followers / following, user detail, edit profile, and the follow state. */
public class SocialTest extends AppTest {

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks a list row once the list has it. */
	static void clickRow(ListView list, int position) throws Exception {
		// Lists fill from background loads, so the row must exist before it can be clicked.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// The row view is built from the adapter directly, so the click works even before the
		// ListView has laid out its children.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The search box of a Sherlock activity's options menu (the platform menu is not shadowed). */
	static EditText searchBox(Activity a) throws Exception {
		// The Sherlock wrapper owns the menu, so the search item is reached through its private
		// fields.
		Object sherlock = field(a, "mSherlock");
		Menu m = (Menu) field(sherlock, "mMenu");
		return (EditText) m.findItem(R.id.menu_search).getActionView();
	}

	static Object field(Object o, String name) throws Exception {
		// Walks from the runtime class up through its superclasses until one declares a field of
		// that name, so inherited private fields are found as well.
		for (Class<?> type = o.getClass();; type = type.getSuperclass())
			for (Field f : type.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(o);
				}
	}

	/** The hub as the main menu's "social" button opens it. */
	FragmentTabsPager openHub() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.social).performClick();
		return next(FragmentTabsPager.class);
	}

	UserDetailActivity openUser(String codename) throws Exception {
		Intent i = new Intent(app, UserDetailActivity.class).putExtra("userId", codename);
		return Robolectric.buildActivity(UserDetailActivity.class, i).setup().get();
	}

	@Test
	public void socialHubShowsProfileEventsAndLeaderboard() throws Exception {
		login("naruto1");
		register("sasuke1");
		// sasuke1 now follows naruto1, which gives naruto1 one follower.
		http("webapp/follow?codename=sasuke1&friend=naruto1");
		http("webapp/score?codename=sasuke1&score=50");
		// The hub's events tab reads mentions stored locally, so they are fetched here first.
		new VelremexHelper(app).getMentions(); // ListenerService's poll stores the mentions
		FragmentTabsPager hub = openHub();
		View root = hub.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.profile_followersCount).equals("1"));
		// profile_view's Challenge button calls the hub's handler: nothing to challenge here
		((ViewGroup) root.findViewById(R.id.followButton).getParent()).getChildAt(1).performClick();

		ActionBar ab = hub.getSupportActionBar();
		// Tab 1 lists people; its first row is expected to be sasuke1.
		ab.selectTab(ab.getTabAt(1));
		clickRow(waitFor(() -> (ListView) root.findViewById(android.R.id.list)), 0);
		Intent detail = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("sasuke1", detail.getStringExtra("userId"));

		ab.selectTab(ab.getTabAt(2));
		// Tabs reuse the android list id, so the wait holds until the list carries the leaderboard
		// adapter.
		ListView board = waitFor(() -> {
			ListView l = (ListView) root.findViewById(android.R.id.list);
			return l.getAdapter() instanceof LeaderboardAdapter ? l : null;
		});
		assertEquals("sasuke1", text(board.getAdapter().getView(0, null, board), R.id.lead_codename));
		register("kakashi1");
		http("webapp/score?codename=kakashi1&score=90");
		root.findViewById(R.id.reload).performClick();
		// kakashi1's score of 90 beats sasuke1's 50, so after reload he must top the board.
		waitFor(() -> text(board.getAdapter().getView(0, null, board), R.id.lead_codename).equals("kakashi1"));

		EditText search = searchBox(hub);
		search.setText("Sas");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent i = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(MySearchActivity.class.getName(), i.getComponent().getClassName());
		// The query is sent in lower case: "Sas" arrives as "sas".
		assertEquals("sas", i.getStringExtra("search"));
	}

	@Test
	public void followersCountOpensTheListAndARowTheUser() throws Exception {
		login("naruto1");
		register("kakashi1");
		register("sasuke1");
		http("webapp/follow?codename=sasuke1&friend=naruto1");
		FragmentTabsPager hub = openHub();
		View followers = hub.findViewById(R.id.profile_followersCount);
		waitFor(() -> ((TextView) followers).getText().toString().equals("1"));
		followers.performClick();
		FriendListActivity list = next(FriendListActivity.class);
		ActionBar ab = list.getSupportActionBar();
		waitFor(() -> "naruto1@Velremex".equals(String.valueOf(ab.getSubtitle())));
		// a reload after a new follower keeps the rows shown, and a row still opens its own user
		http("webapp/follow?codename=kakashi1&friend=naruto1");
		// Clearing the subtitle lets the next wait see it set again by the reload, and not pass on
		// the old value.
		ab.setSubtitle(null);
		list.findViewById(R.id.reload).performClick();
		waitFor(() -> "naruto1@Velremex".equals(String.valueOf(ab.getSubtitle())));
		// Row 0 must still be sasuke1 after kakashi1 is added.
		clickRow(list.getListView(), 0);
		UserDetailActivity detail = next(UserDetailActivity.class);
		assertEquals("sasuke1", text(detail.getWindow().getDecorView(), R.id.profile_codename));
	}

	@Test
	public void userDetailFollowsOpensGamesAndChallenges() throws Exception {
		login("naruto1");
		register("sasuke1");
		UserDetailActivity detail = openUser("sasuke1");
		// The follow button is enabled only after the follow state has come back from the server.
		waitFor(() -> detail.findViewById(R.id.followButton).isEnabled());
		assertEquals("follow", text(detail.getWindow().getDecorView(), R.id.followButton));
		detail.findViewById(R.id.followButton).performClick();
		assertEquals("Following sasuke1", lastToast());
		// The server confirms the follow, not just the toast.
		assertEquals("yes", http("webapp/isfollowing?codename=sasuke1&follower=naruto1"));

		detail.findViewById(R.id.profile_followersCount).performClick();
		FriendListActivity list = next(FriendListActivity.class);
		// Exactly one follower is expected: naruto1, who just followed.
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
		assertEquals("naruto1", text(list.getListAdapter().getView(0, null, list.getListView()), R.id.frnd_code));

		HorizontalListView games = (HorizontalListView) detail.findViewById(R.id.listview);
		waitFor(() -> games.getChildCount() > 0);
		long now = SystemClock.uptimeMillis();
		// HorizontalListView opens an item on a touch, not on performClick, so a down and up at
		// the first item is sent.
		games.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		games.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent game = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("naruto", game.getStringExtra("gameId"));

		// the Challenge button beside follow
		((ViewGroup) detail.findViewById(R.id.followButton).getParent()).getChildAt(1).performClick();
		// The challenge request runs on a worker, so nothing is started straight after the click.
		assertNull(shadowOf(app).getNextStartedActivity()); // the click leaves the request to a worker
		Intent wait = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(WaitActivity.class.getName(), wait.getComponent().getClassName());
		// The invite reaches sasuke1's mentions carrying the new game id.
		assertTrue(http("webapp/mentions?codename=sasuke1").contains(wait.getStringExtra("gameid")));
	}

	@Test
	public void followStateSetsTheButtonAndUnfollowUndoesIt() throws Exception {
		login("naruto1");
		register("sasuke1");
		// Here naruto1 follows sasuke1, the reverse of the hub tests.
		http("webapp/follow?codename=naruto1&friend=sasuke1");
		// A stored copy of sasuke1 lets the screen show something before the server answers.
		VelremexDB.getInstance(app).insertUser("sasuke1", "{\"codename\":\"sasuke1\"}", "sasuke1");
		UserDetailActivity detail = openUser("sasuke1");
		View root = detail.getWindow().getDecorView();
		// the stored copy shows first, then the server's answer sets the follow state
		waitFor(() -> text(root, R.id.followButton).equals("Unfollow"));
		// The phone field is shown to followers only, so "1" proves the server's follow state has
		// been applied.
		assertEquals("1", text(root, R.id.profile_phonenumber)); // shown to followers only
		detail.findViewById(R.id.followButton).performClick();
		assertEquals("Unfollowed sasuke1", lastToast());
		assertEquals("no", http("webapp/isfollowing?codename=sasuke1&follower=naruto1"));
		// Unfollowing also removes the stored copy of the user.
		assertNull(VelremexDB.getInstance(app).getUserById("sasuke1"));
	}

	@Test
	public void editProfileUploadsThePickedPicture() throws Exception {
		login("naruto1");
		FragmentTabsPager hub = openHub();
		TextView edit = (TextView) hub.findViewById(R.id.followButton);
		// On the player's own profile the follow button reads "Edit"; it is usable once the
		// profile has loaded.
		waitFor(() -> edit.isEnabled() && edit.getText().toString().equals("Edit"));
		edit.performClick();
		UserUpdateActivity update = next(UserUpdateActivity.class);
		update.findViewById(R.id.btnPicture).performClick();
		Intent pick = shadowOf(update).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 8x8 PNG in the cache dir stands in for the picked image, so the upload has bytes
		// to send.
		File png = new File(app.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returns the file as the picker's result, which starts the upload.
		shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The saved player gets an image URL only after the upload, and the server profile must
		// contain that same URL.
		String url = waitFor(() -> Settings.getPlayer(app).getProfileImageUrl());
		assertTrue(http("webapp/profile?codename=naruto1").contains(url));
		// A fresh hub must load and show the new picture.
		ImageView shown = (ImageView) openHub().findViewById(R.id.profile_image);
		waitFor(() -> shown.getDrawable() != null);
	}
}
