package com.velremex.naruto;

import static com.velremex.naruto.SocialTest.clickRow;
import static com.velremex.naruto.SocialTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.velremex.stub.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search and game detail, and the search sections' positions. */
public class SearchTest extends AppTest {

	MySearchActivity search(String query) throws Exception {
		// The query travels as the "search" extra, and setup() runs the screen through to resume,
		// so the search is already under way when this returns.
		Intent i = new Intent(app, MySearchActivity.class).putExtra("search", query);
		return Robolectric.buildActivity(MySearchActivity.class, i).setup().get();
	}

	@Test
	public void searchListsUsersAndGamesAndOpensThem() throws Exception {
		login("naruto1");
		register("naruto2");
		ListView list = search("naruto").getListView();
		// The fixed positions depend on the rows this query and these two players produce: the
		// user naruto2 at 2 and the Naruto game at 4.
		clickRow(list, 2);
		Intent user = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("naruto2", user.getStringExtra("userId"));
		clickRow(list, 4);
		GameDetailActivity game = next(GameDetailActivity.class);
		assertEquals("Naruto", text(game.getWindow().getDecorView(), R.id.game_title));
	}

	@Test
	public void sectionsKeepTheirPositionsAndHeadersOpenNothing() throws Exception {
		// Only kiba1 and sasuke1 exist, so "naruto" matches no user and the list holds just the
		// games section.
		login("kiba1");
		register("sasuke1");
		MySearchActivity a = search("naruto");
		ListView list = a.getListView();
		clickRow(list, 1); // only games: header, then the game
		assertEquals(GameDetailActivity.class.getName(),
				waitFor(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
		clickRow(list, 0);
		// A header click must queue no activity, so the shadow's queue stays empty.
		assertNull(shadowOf(app).getNextStartedActivity());

		// a new query from the screen's own box: only users now
		Object games = list.getAdapter();
		EditText box = SocialTest.searchBox(a);
		box.setText("Sasuke");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list.getAdapter() != games);
		clickRow(list, 1);
		assertEquals("sasuke1", waitFor(() -> shadowOf(app).getNextStartedActivity()).getStringExtra("userId"));

		// A query with no match shows a toast.
		search("nobody");
		assertEquals("No result found", lastToast());
	}

	@Test
	public void gameDetailShowsTheGameAndOpensItsDownloadLink() throws Exception {
		login("naruto1");
		// The lower-case gameId is the value that ends up in the download path checked below.
		Intent i = new Intent(app, GameDetailActivity.class).putExtra("gameName", "Naruto").putExtra("gameId", "naruto");
		GameDetailActivity a = Robolectric.buildActivity(GameDetailActivity.class, i).setup().get();
		// The download button becomes usable only once the detail has loaded, so it serves as the
		// ready signal.
		waitFor(() -> a.findViewById(R.id.game_download).isEnabled());
		assertEquals("Velremex", text(a.getWindow().getDecorView(), R.id.game_developer));
		a.findViewById(R.id.game_download).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(StandInServer.BASE + "webapp/download/naruto"), view.getData());
	}
}
