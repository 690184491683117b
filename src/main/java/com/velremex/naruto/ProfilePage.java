/*
 * Shows the signed-in player's profile in a fragment. onActivityCreated fills the views from the
 * player saved in Settings, then starts two background downloads: one for fresh player details and
 * one for the player's games. When the details arrive they are saved back to Settings and passed
 * to fillDetails, which updates the changed text, wires the follower and following buttons to
 * FriendListActivity and turns the follow button into an Edit button. The games result fills the
 * horizontal list, and tapping a tile opens GameDetailActivity. onActivityCreated must run before
 * fillDetails, because it sets the activity, imageManager and iv fields that fillDetails uses.
 */
package com.velremex.naruto;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.devsmart.android.ui.HorizontalListView;
import com.velremex.adapter.GameListAdapter;
import com.velremex.naruto.games.Player;
import com.velremex.naruto.games.Shinobi;
import com.velremex.object.Game;
import com.velremex.util.ImageLoader;
import com.velremex.util.Settings;
import com.velremex.util.VelremexHelper;

import java.util.ArrayList;

public class ProfilePage extends SherlockFragment {

	private ImageLoader imageManager;

	private Player user;

	private Button followButton;

	private ArrayList<Game> games;

	private HorizontalListView listview;

	private SherlockFragmentActivity activity;

	private ImageView iv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container the fragment has no view, so every later findViewById lookup
		// depends on it being attached.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.profile_view, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityCreated loads user before the first resume, so this re-renders from the cached
		// player on every later return to the fragment.
		if (user != null) {
			fillDetails(user);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (SherlockFragmentActivity) getActivity();

		listview = (HorizontalListView) activity.findViewById(R.id.listview);
		// games stays null until the games task finishes, so taps before then do nothing; the
		// position indexes that same list, which also backs the adapter.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (games != null) {
					final Intent i = new Intent(activity,
							GameDetailActivity.class);
					i.putExtra("gameName", games.get(position).getScreenName());
					i.putExtra("gameId", games.get(position).getCodename());
					startActivity(i);
				}
			}

		});

		// The lines below dereference this player without a check, so Settings must already hold a
		// saved player.
		user = Settings.getPlayer(activity);

		followButton = (Button) activity.findViewById(R.id.followButton);
		if (followButton != null) {
			// Stays disabled until the details download reaches fillDetails, which relabels it
			// Edit and re-enables it.
			followButton.setEnabled(false);
		}

		TextView codenameView = (TextView) activity
				.findViewById(R.id.profile_codename);
		codenameView.setText(user.getCodename());

		TextView nameView = (TextView) activity
				.findViewById(R.id.profile_name);
		nameView.setText(user.getScreenName());

		TextView phoneView = (TextView) activity
				.findViewById(R.id.profile_phonenumber);
		phoneView.setText(user.getPhoneNumber());

		TextView emailView = (TextView) activity
				.findViewById(R.id.profile_email);
		emailView.setText(user.getEmail());

		TextView locationView = (TextView) activity
				.findViewById(R.id.profile_location);
		locationView.setText(user.getLocation());

		TextView bioView = (TextView) activity.findViewById(R.id.profile_bio);
		bioView.setText(user.getStatus());

		// imageManager and iv are set here because fillDetails reuses both when the downloaded
		// player has an image URL.
		imageManager = new ImageLoader(activity);

		iv = (ImageView) activity.findViewById(R.id.profile_image);
		if (user.getProfileImageUrl() != null) {
			imageManager.DisplayImage(user.getProfileImageUrl(), iv);
		}

		Button followersView = (Button) activity
				.findViewById(R.id.profile_followersCount);

		if (followersView != null) {
			followersView.setEnabled(true);
		}
		// Appending "" turns the count into text, so a count of 12 shows as "12".
		followersView.setText(user.getFollowers() + "");

		Button followingView = (Button) activity
				.findViewById(R.id.profile_followingCount);
		if (followingView != null) {
			followingView.setEnabled(true);
		}
		followingView.setText(user.getFollowing() + "");

		Button gamesView = (Button) activity
				.findViewById(R.id.profile_gamesCount);
		if (gamesView != null) {
			gamesView.setEnabled(true);
		}
		gamesView.setText(user.getGames() + "");

		// Two separate tasks run: the false flag fetches player details, and the true flag fetches
		// the player's games.
		new UserDetailDownloadTask(activity, false)
				.execute(new Object[] { user.getCodename() });
		
		new UserDetailDownloadTask(activity, true)
		.execute(new Object[] { user.getCodename() });
	}

	/**
	 * The parameter shadows the field, and the field is never reassigned here. Each text field is
	 * therefore compared by reference against the player loaded in onActivityCreated, and a view
	 * is rewritten only when that reference differs. The level, counts, click listeners, image and
	 * Edit button are applied every time.
	 */
	private void fillDetails(final Player user) {
		if (user != null) {
			if ((this.user.getScreenName() != user.getScreenName())) {
				TextView userNameView = (TextView) activity
						.findViewById(R.id.profile_name);
				userNameView.setText(user.getScreenName());
			}

			if (this.user.getLocation() != user.getLocation()) {
				TextView locationView = (TextView) activity
						.findViewById(R.id.profile_location);
				locationView.setText(user.getLocation());
			}

			if (this.user.getStatus() != user.getStatus()) {
				TextView bioView = (TextView) activity
						.findViewById(R.id.profile_bio);
				bioView.setText(user.getStatus());
			}

			TextView levelView = (TextView) activity
					.findViewById(R.id.profile_level);
			// Shinobi.getStringLevel turns the numeric level into its display text.
			levelView.setText(Shinobi.getStringLevel(user.getLevel()));

			if (this.user.getPhoneNumber() != user.getPhoneNumber()) {
				TextView phoneView = (TextView) activity
						.findViewById(R.id.profile_phonenumber);
				phoneView.setText(user.getPhoneNumber());
			}

			if (this.user.getEmail() != user.getEmail()) {
				TextView emailView = (TextView) activity
						.findViewById(R.id.profile_email);
				emailView.setText(user.getEmail());
			}

			Button followersView = (Button) activity
					.findViewById(R.id.profile_followersCount);
			if (followersView != null) {
				followersView.setEnabled(true);
			}
			followersView.setText(user.getFollowers() + "");
			followersView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The second argument is the list type passed on as userListid: 0 for
					// followers and 1 for following.
					showUserFriends(v, 0);

				}
			});

			Button followingView = (Button) activity
					.findViewById(R.id.profile_followingCount);
			if (followingView != null) {
				followingView.setEnabled(true);
			}
			followingView.setText(user.getFollowing() + "");
			followingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUserFriends(v, 1);
				}

			});

			Button gamesView = (Button) activity
					.findViewById(R.id.profile_gamesCount);
			if (gamesView != null) {
				gamesView.setEnabled(true);
			}
			gamesView.setText(user.getGames() + "");

			if (user.getProfileImageUrl() != null) {
				imageManager.DisplayImage(user.getProfileImageUrl(), iv);
			}

			if (followButton != null) {
				// On the profile, the follow button becomes an Edit button that opens
				// UserUpdateActivity, and it is enabled only at this point.
				followButton.setText("Edit");
				followButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent i = new Intent(getActivity(),
								UserUpdateActivity.class);
						startActivity(i);
					}
				});
				followButton.setEnabled(true);
			}
		}
	}

	/**
	 * The list is always requested for the codename of the field user, the player loaded from
	 * Settings, together with the chosen list type.
	 */
	public void showUserFriends(View v, int rel) {
		Intent intent = new Intent().setClass(activity, FriendListActivity.class);
		intent.putExtra("userId", user.getCodename());
		intent.putExtra("userListid", rel);
		startActivity(intent);
	}



	/**
	 * The game flag chooses which download an instance performs, and its result is handed to
	 * onPostExecute in slot 0 of a two-slot array.
	 */
	private class UserDetailDownloadTask extends
			AsyncTask<Object, Void, Object[]> {

		private VelremexHelper thVelremexHelper;

		private Context context;
		
		boolean game;

		private UserDetailDownloadTask(Context context, boolean game) {
			this.context = context;
			this.game = game;
			thVelremexHelper = new VelremexHelper(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is cleared in both result branches of onPostExecute, but only while the
			// fragment is still added.
			activity.setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Object[] doInBackground(Object... params) {
			Object[] res = new Object[2];
			if (game) {
				// The list is stored in the fragment field so item taps can map positions to
				// games. A null list leaves res[0] null, which onPostExecute reports as a load
				// failure.
				games = (ArrayList<Game>) thVelremexHelper.getGames(user.getCodename());
				if (games != null) {
					res[0] = games;
				} 
			} else {
				// The codename is read again from Settings rather than from the field, and the
				// local user shadows the field.
				final String userId = Settings.getPlayer(activity)
						.getCodename();
				Player user = thVelremexHelper.getUserById(userId, false, false);
				res[0] = user;
				res[1] = false;
			}
			return res;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object[] params) {
			super.onPostExecute(params);
			// If the fragment has been detached meanwhile, the result is dropped without touching
			// views.
			if (isAdded()) {
				if (params != null && params.length != 0 && params[0] != null) {
					if (game) {
						final ArrayList<Game> games = (ArrayList<Game>) params[0];
						// An empty list leaves the current adapter in place while the spinner is
						// still cleared.
						if (games != null && !games.isEmpty()) {
							listview.setAdapter(new GameListAdapter(context,
									R.layout.game_tile, games));
						}
					} else {
						final Player user = (Player) params[0];
						// The player is saved first so the next Settings.getPlayer returns it; the
						// field still holds the older player that fillDetails compares against.
						Settings.savePlayer(user, activity);
						fillDetails(user);
						if (isVisible()) {
							final ActionBar ab = activity.getSupportActionBar();
							if (ab != null) {
								// With codename "kiba" the subtitle reads "kiba@Velremex".
								ab.setSubtitle(user.getCodename() + "@Velremex");
							}
						}
					}
					activity.setSupportProgressBarIndeterminateVisibility(false);
				} else {
					// Reached when either task returns nothing in slot 0, such as a null player or
					// a null games list.
					Toast.makeText(context, R.string.failed_to_load_user_info,
							Toast.LENGTH_LONG).show();
					activity.setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		}
	}

}
