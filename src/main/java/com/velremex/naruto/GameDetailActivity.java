/*
 * Shows the title from the gameName extra at once, then fetches the Game record for the gameId
 * extra on a background task. It fills the title, developer, description and image from that
 * record. The record is kept in the game field, which download reads for the link, and the
 * download button is enabled only once a non-null record arrives.
 */
package com.velremex.naruto;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.velremex.object.Game;
import com.velremex.util.ImageLoader;
import com.velremex.util.VelremexHelper;

/**
 * Shows a game's record (extras "gameName" and "gameId") and opens its download link.
 */
public class GameDetailActivity extends SherlockActivity {

	private Game game;
	private VelremexHelper sh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_detail);
		sh = new VelremexHelper(this);

		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.game_title)).setText(extras.getString("gameName"));
		new AsyncTask<String, Void, Game>() {

			@Override
			protected Game doInBackground(String... params) {
				return sh.getGameById(params[0], false);
			}

			@Override
			protected void onPostExecute(Game result) {
				game = result;
				// A null record leaves the extra's title and the download button as they were.
				if (game != null) {
					((TextView) findViewById(R.id.game_title)).setText(game.getScreenName());
					((TextView) findViewById(R.id.game_developer)).setText(game.getDeveloper());
					((TextView) findViewById(R.id.game_description)).setText(game.getDescription());
					if (game.getProfileImageUrl() != null)
						new ImageLoader(GameDetailActivity.this).DisplayImage(game.getProfileImageUrl(),
								(ImageView) findViewById(R.id.game_image));
					findViewById(R.id.game_download).setEnabled(true);
				}
			}
		}.execute(extras.getString("gameId"));
	}

	/**
	 * Download button of game_detail, enabled once the record is loaded.
	 */
	public void download(View v) {
		sh.downloadGameFull(game.getDownloadLink(), this);
	}
}
