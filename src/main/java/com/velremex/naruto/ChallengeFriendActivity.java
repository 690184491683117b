/*
 * Lists the stored buddies so the user can challenge one. Each JSON string from the local database
 * is parsed with Gson into a Buddy and shown through an inner adapter with name, codename, level,
 * image and an invite button. Tapping a row only toasts the codename. The button carries its Buddy
 * in its tag and calls process. On a worker thread, process asks the server to create an invite
 * and, when a game id comes back, opens WaitActivity as the creator, with the base class's
 * progress dialog covering the request.
 */
package com.velremex.naruto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velremex.naruto.games.Shinobi;
import com.velremex.object.Buddy;
import com.velremex.util.ImageLoader;
import com.velremex.util.VelremexDB;
import com.velremex.util.Utils;

import java.util.ArrayList;

public class ChallengeFriendActivity extends BaseActivity {

	private MyCustomAdapter dataAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Generate list View from ArrayList
		displayListView();

	}

	private void displayListView() {
		// super.onCreate set selfie to this activity just before, so the database is opened with
		// this context.
		VelremexDB sdb = VelremexDB.getInstance(selfie);
		Gson gson = new Gson();
		ArrayList<Buddy> buddyList = new ArrayList<Buddy>();
		ArrayList<String> ars = sdb.getAllUser();
		// Each stored string is one Buddy as JSON; Gson throws on text it cannot parse, which
		// would propagate out of onCreate.
		for (String s : ars) {
			buddyList.add(gson.fromJson(s, Buddy.class));
		}
		// create an adapter from the buddy list
		dataAdapter = new MyCustomAdapter(this, R.layout.list_challenge,
				buddyList);
		// listView1 must exist in the challenge_main layout that BaseActivity.onCreate already
		// inflated.
		ListView listView = (ListView) findViewById(R.id.listView1);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// When clicked, show a toast with the buddy's codename
				Buddy buddy = (Buddy) parent.getItemAtPosition(position);
				Toast.makeText(getApplicationContext(),
						"Clicked on Row: " + buddy.getCodename(),
						Toast.LENGTH_LONG).show();
			}
		});

	}

	private class MyCustomAdapter extends ArrayAdapter<Buddy> {

		private ArrayList<Buddy> buddyList;
		private ImageLoader imageManager;

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<Buddy> buddyList) {
			super(context, textViewResourceId, buddyList);
			// Keeps a private copy that getView reads by position, while the superclass holds the
			// list passed in for its count.
			this.buddyList = new ArrayList<Buddy>();
			this.buddyList.addAll(buddyList);
			imageManager = new ImageLoader(context);

		}

		private class ViewHolder {
			TextView code;
			TextView level;
			Button button;
			ImageView image;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			Log.v("ConvertView", String.valueOf(position));

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.list_challenge, null);

				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.button = (Button) convertView
						.findViewById(R.id.btnInvite);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);

				// One listener per inflated row reads the Buddy from the button's tag at click
				// time.
				holder.button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						Buddy buddy = (Buddy) cb.getTag();

						process(buddy);
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Read from the adapter's own copy, by position.
			Buddy buddy = buddyList.get(position);
			holder.code.setText(buddy.getScreenName() + " ("
					+ buddy.getCodename() + ")");
			holder.level.setText(Shinobi.getStringLevel(buddy.getLevel()));
			// Re-tagged on every bind, so a recycled row's listener invites the buddy the row now
			// shows.
			holder.button.setTag(buddy);

			imageManager.DisplayImage(buddy.getProfileImageUrl(), holder.image);

			return convertView;

		}

	}

	/**
	 * Offline, only a toast appears; otherwise the progress dialog is shown first and the request
	 * runs on a new thread.
	 */
	void process(final Buddy b) {

		if (Utils.hasConnection(this)) {

			progressDialog.show();
			Thread mThread = new Thread() {
				@Override
				public void run() {
					// create-invite is sent with the buddy's codename and amount 0; a non-null
					// reply is taken as the game id.
					String s = sh.gameRequest("create-invite",
							b.getCodename(), 0);

					if (s != null) {

						Intent i = new Intent(ChallengeFriendActivity.this, WaitActivity.class);
						i.putExtra("gameid", s);
						// creator true marks this side as the inviter, in contrast to the false
						// sent by the join flows in BaseActivity.
						i.putExtra("creator", true);
						i.putExtra("mode", 0);
						startActivity(i);
					}
					// Runs whether or not an id came back, so the spinner closes once the request
					// returns.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.cancel();
						}
					});
				}
			};
			mThread.start();

		} else
			Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();

	}

	/**
	 * Supplies the layout that BaseActivity.onCreate inflates before displayListView searches it.
	 */
	protected int getLayoutResourceId() {
		return R.layout.challenge_main;
	}
}
