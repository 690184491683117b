/*
 * Shows the mentions saved in the local Velremex database as a clickable list. onActivityCreated
 * wires this fragment as the row click listener and starts a GetTimeLineTask. The task reads the
 * stored JSON strings on a background thread and parses each into a Mention with Gson. Back on the
 * UI thread it installs an EventsAdapter, but only while no non-empty adapter is set. The mentions
 * field is shared: the background thread rebuilds it, and clicks check it for null. reload runs
 * the same task again.
 */
package com.velremex.naruto;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.google.gson.Gson;
import com.velremex.adapter.EventsAdapter;
import com.velremex.object.Mention;
import com.velremex.util.VelremexDB;

import java.util.ArrayList;

public class EventsFragment extends SherlockListFragment implements
		AdapterView.OnItemClickListener {
	private ListView lv;
	private SherlockFragmentActivity activity;
	private VelremexDB sdb;
	private ArrayList<Mention> mentions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container nothing is inflated and the fragment has no view of its own.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.pull_to_refresh, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (SherlockFragmentActivity) getActivity();
		sdb = new VelremexDB(activity);
		mentions = new ArrayList<Mention>();
		getListView().setItemsCanFocus(false);
		getListView().setOnItemClickListener(this);

		boolean fromDbOnly = false;
		// The flag is true only when getLastRead(-2) returns something other than -1, and it is
		// then only passed to the task.
		if (sdb.getLastRead(-2) != -1) {
			// if there is db is empty, dont get from db
			fromDbOnly = true;
		}		
		fillListViewFromTimeline(fromDbOnly);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume fetches the list view again and reattaches this fragment as its click
		// listener.
		lv = getListView();
		lv.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// The position indexes the adapter's rows, which a reload keeps while it replaces
		// mentions. Only rows with a ref codename open a user detail screen.
		if (mentions != null && ((Mention) getListAdapter().getItem(position)).getRef_codename() != null) {
			//we are dealing with user
			Intent i = new Intent(getActivity(), UserDetailActivity.class);
			i.putExtra("userId", ((Mention) getListAdapter().getItem(position)).getRef_codename());
			startActivity(i);
		}
	}

	/**
	 * returns all mentions stored in the velremex db
	 */
	private ArrayList<Mention> getMentionsFromVelremex(boolean fromDbOnly, boolean updateStatusList) {
		// This replaces the field rather than a local; clicks read the adapter's rows instead.
		// Both flags are accepted but not read here.
		mentions = new ArrayList<Mention>();
		ArrayList<String> ars = sdb.getAllMentions();
		Gson gson = new Gson();
		for (String s : ars) {
			// Rows keep the order in which getAllMentions returns the strings, one Mention per
			// string.
			mentions.add(gson.fromJson(s, Mention.class));
		}
		return mentions ;
	}

	public void reload(View v) {
		fillListViewFromTimeline(true);
	}

	private class GetTimeLineTask extends

	AsyncTask<Boolean, String, ArrayList<Mention>> {
		private boolean updateListAdapter;
		private int startDelaySecs;
		Context context;
		boolean fromDbOnly = false;

		private GetTimeLineTask(Context c, boolean updateListAdapter, int startDelaySecs) {
			this.context = c;
			this.updateListAdapter = updateListAdapter;
			this.startDelaySecs = startDelaySecs;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (updateListAdapter) {
				activity.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		@Override
		protected ArrayList<Mention> doInBackground(Boolean... params) {
			if (startDelaySecs > 0) {
				try {
					// The delay is given in seconds, so 3 would sleep 3000 ms; the only caller,
					// fillListViewFromTimeline, passes 0, so no sleep happens.
					Thread.sleep(1000L * startDelaySecs);
				} catch (InterruptedException e) {
					Log.d("GetTimeLineTask", e.getMessage());
				}
			}
			// params[0] is the boolean handed to execute in fillListViewFromTimeline.
			fromDbOnly = params[0];

			return getMentionsFromVelremex(fromDbOnly, updateListAdapter);
		}

		@Override
		protected void onPostExecute(ArrayList<Mention> result) {
			// if the fragment is still attached
			if (isAdded()) {

				// screw updating the list if list adapter is already set
				if (getListAdapter() != null) {
					if (getListAdapter().getCount() > 0) {
						// Once the list shows at least one row, a later reload reads the database
						// again but keeps the old adapter and only hides the progress indicator.
						updateListAdapter = false;
					}
				}

				if (updateListAdapter) {
					
					EventsAdapter sta = new EventsAdapter(context,R.layout.mentions_view,
							result);
					setListAdapter(sta);
					
					
					// An empty database still installs an empty adapter, and the toast then shows
					// for the long duration.
					if (result.size() == 0) {
						
						Toast.makeText(context, "No result gotten from server", Toast.LENGTH_LONG).show();
					}

					getListView().requestLayout();

				}
			}
			// This runs even when the fragment is no longer attached, so the spinner shown in
			// onPreExecute is always turned off.
			activity.setSupportProgressBarIndeterminateVisibility(false);

		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}
	}

	private void fillListViewFromTimeline(boolean fromDbOnly) {
		// The adapter update flag is always true here, so onPreExecute shows the spinner and
		// onPostExecute decides about the adapter.
		GetTimeLineTask timelineTask = new GetTimeLineTask(activity, true, 0);
		timelineTask.execute(fromDbOnly);
	}

}
