/*
 * Social hub activity with three action bar tabs, where each tab selection builds a fresh fragment
 * into the content view. onTabSelected maps the tab position to the profile, events or leaderboard
 * fragment. reload, called from the pull_to_refresh button, forwards to whichever events or
 * leaderboard fragment currently fills the content view. A search submit in the options menu
 * launches MySearchActivity, and LeaderboardFragment loads its rows on a background task whenever
 * it is attached or reloaded.
 */
package com.velremex.naruto;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.Window;
import com.velremex.adapter.LeaderboardAdapter;
import com.velremex.object.Buddy;
import com.velremex.util.Paging;
import com.velremex.util.VelremexHelper;

import java.util.List;
import java.util.Locale;

/**
 * Social hub: the player's own profile, the events and the leaderboard as action bar tabs. The
 * selected tab's fragment replaces the content view.
 */
public class FragmentTabsPager extends SherlockFragmentActivity implements
		ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any content is added, as window features must be, so the bar can show
		// an indeterminate progress spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tab order fixes the positions 0, 1 and 2 that onTabSelected switches on, so reordering
		// these lines changes which fragment each tab opens.
		ab.addTab(ab.newTab().setText(R.string.tab_profile).setTabListener(this));
		ab.addTab(ab.newTab().setText(R.string.tab_events).setTabListener(this));
		ab.addTab(ab.newTab().setText(R.string.tab_leaderboard).setTabListener(this));
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		switch (tab.getPosition()) {
		case 0:
			// Each selection creates a new instance, so switching back to a tab starts its
			// fragment from scratch.
			ft.replace(android.R.id.content, new ProfilePage());
			break;
		case 1:
			ft.replace(android.R.id.content, new EventsFragment());
			break;
		// Position 2, and any other position, falls through to the leaderboard.
		default:
			ft.replace(android.R.id.content, new LeaderboardFragment());
			break;
		}
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * The search box opens MySearchActivity with the typed query.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		EditText editsearch = (EditText) menu.findItem(R.id.menu_search).getActionView();
		editsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false, so the system handles them as usual.
				if (actionId != EditorInfo.IME_ACTION_SEARCH)
					return false;
				Intent i = new Intent(FragmentTabsPager.this, MySearchActivity.class);
				// The query is lowercased with the default locale before it is handed over as the
				// search extra.
				i.putExtra("search", v.getText().toString().toLowerCase(Locale.getDefault()));
				startActivity(i);
				return true;
			}
		});
		return true;
	}

	/**
	 * Reload button of pull_to_refresh: reloads the tab on screen.
	 */
	public void reload(View v) {
		Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Only these two fragments have reload, so with the profile tab showing the tap does
		// nothing.
		if (f instanceof EventsFragment)
			((EventsFragment) f).reload(v);
		else if (f instanceof LeaderboardFragment)
			((LeaderboardFragment) f).reload(v);
	}

	// profile_view binds these handlers of UserDetailActivity; on the own profile the follow
	// button is "Edit" (ProfilePage sets its listener) and there is nobody to follow or challenge.
	public void followUser(View v) {
	}

	public void challengeUser(View v) {
	}

	public void done(View v) {
		finish();
	}

	/**
	 * All players by score (getLeaderBoard list 0), loaded off the UI thread.
	 */
	public static class LeaderboardFragment extends SherlockListFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.pull_to_refresh, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Loads on first attach; the same method serves later pull_to_refresh taps.
			reload(null);
		}

		public void reload(View v) {
			final VelremexHelper sh = new VelremexHelper(getActivity());
			new AsyncTask<Void, Void, List<Buddy>>() {

				@Override
				protected List<Buddy> doInBackground(Void... params) {
					// A fresh Paging leaves sinceId, start and count at 0.
					return sh.getLeaderBoard(new Paging(), 0).getList();
				}

				@Override
				protected void onPostExecute(List<Buddy> result) {
					// The task can finish after the fragment has been detached, when getActivity
					// would return null; the rows are then dropped.
					if (isAdded())
						setListAdapter(new LeaderboardAdapter(getActivity(),
								R.layout.leaderboard_item, result));
				}
			}.execute();
		}
	}
}
