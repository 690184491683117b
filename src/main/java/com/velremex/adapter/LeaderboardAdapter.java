/*
 * Binds Buddy objects to leaderboard_item rows, showing a rank number, profile image, codename,
 * screen name, score and a relative time. The rank comes from the row position, so the board shows
 * the list in the order given to the constructor, whose reference is read for count and items. Six
 * child views per row are cached in a ViewHolder kept in the tag, so recycled rows skip
 * findViewById.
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
import com.velremex.object.Buddy;
import com.velremex.util.DateUtility;
import com.velremex.util.ImageLoader;

import java.util.Date;
import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<Buddy> {

	private List<Buddy> players;
	public ImageLoader imageManager;

	public LeaderboardAdapter(Context context, int textViewResourceId,
			List<Buddy> players) {
		super(context, textViewResourceId, players);
		this.players = players;
		imageManager = new ImageLoader(context);

	}

	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Buddy buddy = players.get(position);

		ViewHolder holder = null;
		// Fresh rows are inflated and their six views cached; recycled rows return their holder
		// from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.leaderboard_item, null);
			holder = new ViewHolder();
			holder.profilePic = (ImageView) convertView
					.findViewById(R.id.lead_image);
			// lead_codename is wired to userName, which receives the codename.
			holder.userName = (TextView) convertView
					.findViewById(R.id.lead_codename);
			holder.screenName = (TextView) convertView
					.findViewById(R.id.lead_name);
			holder.score = (TextView) convertView.findViewById(R.id.lead_level);
			holder.time = (TextView) convertView.findViewById(R.id.lead_time);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		if (buddy != null && holder.profilePic != null
				&& holder.userName != null && holder.score != null
				&& holder.time != null) {
			try {
				// The rank is position plus one, e.g. position 0 shows 1 and position 9 shows 10.
				holder.number.setText(String.valueOf(position + 1));

				// A null image URL leaves the previous image in place.
				if (buddy.getProfileImageUrl() != null)
					imageManager.DisplayImage(buddy.getProfileImageUrl(),
							holder.profilePic);

				holder.userName.setText(buddy.getCodename());
				holder.screenName.setText(buddy.getScreenName());

				// The numeric score is turned into text with String.valueOf.
				holder.score.setText(String.valueOf(buddy.getScore()));

				// A time of zero or less counts as unset and leaves the time view as it was; a
				// positive value is read as epoch milliseconds.
				if (buddy.getTime() > 0)
					holder.time.setText(DateUtility.getDateDifference(new Date(
							buddy.getTime())));
			} catch (Exception e) {
				// Any exception is printed and the row is returned as far as it was filled.
				e.printStackTrace();
			}
		}

		return convertView;
	}

	// Class for capturing the views for optimization
	private static class ViewHolder {
		public ImageView profilePic;
		public TextView userName;
		public TextView screenName;
		public TextView score;
		public TextView time;
		public TextView number;
	}

}
