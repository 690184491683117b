/*
 * Lists the followers or the followed players of one user, and opens a user detail screen for the
 * tapped row. onCreate reads the list kind and the user id from the intent and starts a
 * GetUsersTask, and reload starts another. The task fetches the players through VelremexHelper on
 * a background thread and wraps them in a MetaList. It reports progress as action bar subtitles,
 * then sets a FriendListAdapter and a final subtitle of the form id@Velremex.
 */
package com.velremex.naruto;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Window;
import com.velremex.adapter.FriendListAdapter;
import com.velremex.naruto.games.Player;
import com.velremex.util.MetaList;
import com.velremex.util.VelremexHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendListActivity extends SherlockListActivity implements
	AdapterView.OnItemClickListener {
	private ArrayList<Player> users;
	private int list_id;
	private VelremexHelper sh;
	private String userId = null;//user ID  for follower/following lookup
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.pull_to_refresh);

		sh = new VelremexHelper(this);

		getListView().setItemsCanFocus(false);
		getListView().setOnItemClickListener(this); // some list item selected

		/**
		 * Read from the bundle
		 */
		final Bundle intentInfo = getIntent().getExtras();
		if (intentInfo == null) {
			// Without extras userId stays null, so the task returns null, no list is loaded and no
			// final subtitle is set.
			list_id = 0;
		} else {
			list_id = intentInfo.getInt("userListid");
			if (intentInfo.containsKey("userId")) {
				userId = intentInfo.getString("userId");
			}
		}

		getListView().setItemsCanFocus(false);
		getListView().setOnItemClickListener(this); // some list item selected 

		new GetUsersTask(this).execute(false);
		

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		if (users != null) {
			//we are dealing with user
			Intent i = new Intent(this, UserDetailActivity.class);
			i.putExtra("userName", ((Player) getListAdapter().getItem(position)).getScreenName());
			i.putExtra("userId", ((Player) getListAdapter().getItem(position)).getCodename());
			startActivity(i);
		}
	}

	public void reload(View v) {
		new GetUsersTask(this).execute(false);
	}

	//task for getting following/follower
	private class GetUsersTask extends AsyncTask<Boolean, String, MetaList<Player>> {
		String updating;
		Context context;

		private GetUsersTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			updating = "Updating";
			setSupportProgressBarIndeterminateVisibility(true); 
		}

		@Override
		protected MetaList<Player> doInBackground(Boolean... params) {
			MetaList<Player> metaList = null;
			if (userId == null) {
				//there is no userId to lookup
				return metaList;
			}

			String user_filter = "";
			// Other list_id values leave the filter empty, so the subtitle reads "Updating ...";
			// list_id is still passed unchanged to getFriends.
			switch(list_id) {
			case 0:
				user_filter = "followers";
				break;
			case 1:
				user_filter = "following";
				break;
			}
			publishProgress(user_filter);
			// The field is rebuilt here on the background thread; clicks read the row from the
			// adapter shown, which a reload may keep.
			users = new ArrayList<Player>();
			
			List<Player> list = sh.getFriends(userId, list_id);
			for(Player p : list){
				users.add(p);
			}
			// MetaList is built with a third argument of 0, which onPostExecute reads back through
			// getNumAdded.
			metaList = new MetaList<Player>(list, list.size(), 0);
			String user = "Player";
			// This second progress step briefly shows "Updating Player..." until onPostExecute
			// replaces the subtitle.
			publishProgress(user);
			return metaList;
		}

		@Override
		protected void onPostExecute(MetaList<Player> result) {
			//screw updating the list and use existing
			if (result != null && (getListAdapter() == null || getListAdapter().getCount() <= 0 || result.getNumAdded() != 0)) {
				FriendListAdapter sta = new FriendListAdapter(context, R.layout.friendlist_info,
						result.getList());
				setListAdapter(sta);

				if (result.getList().size() == 0) {
					Toast.makeText(context, "Sorr, couldn't get any result from server",
							Toast.LENGTH_LONG).show();
				}
			}

			getListView().requestLayout();
			getListView().setSelection(0);
			ActionBar ab = getSupportActionBar(); 
			if (ab != null && userId != null) {
				// For a user id of abc the subtitle becomes abc@Velremex.
				String subtitle = userId + "@Velremex";
				ab.setSubtitle(subtitle);
			}


			setSupportProgressBarIndeterminateVisibility(false); 

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			ActionBar ab = getSupportActionBar(); 
			if (ab != null) {
				ab.setSubtitle(updating + " " + values[0] + "...");
			}

		}
	}
}
