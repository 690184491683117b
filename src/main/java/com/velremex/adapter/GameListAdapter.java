/*
 * Binds Game objects to tiles inflated from game_tile, each showing an image loaded through an
 * ImageLoader and a title taken from the game's screen name. The adapter reads the list reference
 * given to the constructor for both count and items. Each tile's two views are cached in a
 * ViewHolder in the view's tag, so recycled tiles skip the lookups.
 */
package com.velremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.naruto.R;
import com.velremex.object.Game;
import com.velremex.util.ImageLoader;

import java.util.List;

public class GameListAdapter extends ArrayAdapter<Game> {

	private List<Game> games;
	public ImageLoader imageManager;

	public GameListAdapter(Context context, int textViewResourceId,
			List<Game> game) {
		super(context, textViewResourceId, game);
		this.games = game;
		imageManager = new ImageLoader(context);

	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Game game = games.get(position);

		ViewHolder holder = null;
		// Only a new tile is inflated and has its views cached; a recycled one yields its holder
		// from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.game_tile, null);
			holder = new ViewHolder();
			holder.profilePic = (ImageView) convertView
					.findViewById(R.id.game_image);
			holder.userName = (TextView) convertView
					.findViewById(R.id.game_title);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Only two views are checked because the tile has just an image and a title.
		if (game != null && holder.profilePic != null && holder.userName != null) {
			try {
				// A null image URL leaves the ImageView with whatever it showed before.
				if (game.getProfileImageUrl() != null)
					imageManager.DisplayImage(game.getProfileImageUrl(),
							holder.profilePic);

				// A null screen name leaves the title text unchanged, so a recycled tile keeps its
				// earlier title.
				if (game.getScreenName() != null)
					holder.userName.setText(game.getScreenName());
			} catch (Exception e) {
				// Failures are printed, and the tile is still returned.
				e.printStackTrace();
			}
		}

		return convertView;
	}

	// Class for capturing the views for optimization
	private static class ViewHolder {
		public ImageView profilePic;
		public TextView userName;
	}

}
