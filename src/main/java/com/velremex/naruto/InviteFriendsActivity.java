/*
 * Reads every stored user from VelremexDB as JSON, turns each into a Buddy and lists them with a
 * check box bound to that Buddy's selected flag. The selection lives on the Buddy objects, so it
 * survives row recycling. invite later walks the same list to build the codename string and the
 * Player list for the waiting screen. The request runs on a plain thread behind the progress
 * dialog, which is always cancelled on the UI thread afterwards.
 */
package com.velremex.naruto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velremex.naruto.games.Player;
import com.velremex.naruto.games.Shinobi;
import com.velremex.object.Buddy;
import com.velremex.util.VelremexDB;
import com.velremex.util.Utils;

import java.util.ArrayList;

/**
 * Lists stored buddies with a check box each; the button creates a tournament with the checked
 * ones and the entry fee, and opens its waiting screen as creator.
 */
public class InviteFriendsActivity extends BaseActivity {

	private ArrayList<Buddy> buddies = new ArrayList<Buddy>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Gson gson = new Gson();
		for (String s : VelremexDB.getInstance(this).getAllUser()) {
			// Each stored string is one Buddy in JSON.
			buddies.add(gson.fromJson(s, Buddy.class));
		}
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new ArrayAdapter<Buddy>(this, R.layout.list_challenge, buddies) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.list_challenge, parent, false);
					// The listener is set once per inflated row and finds the row's current Buddy
					// through the tag, so a recycled row updates the right buddy.
					convertView.findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							((Buddy) cb.getTag()).setSelected(cb.isChecked());
						}
					});
				}
				Buddy buddy = getItem(position);
				((TextView) convertView.findViewById(R.id.code)).setText(buddy.getScreenName() + " ("
						+ buddy.getCodename() + ")");
				((TextView) convertView.findViewById(R.id.level)).setText(Shinobi.getStringLevel(buddy.getLevel()));
				CheckBox cb = (CheckBox) convertView.findViewById(R.id.btnInvite);
				cb.setTag(buddy);
				// setChecked does not fire the click listener, so restoring the state here writes
				// nothing back into the Buddy.
				cb.setChecked(buddy.isSelected());
				return convertView;
			}
		});
	}

	/**
	 * Button of invite_friends: "create-tourna" with the checked codenames joined by "," and the
	 * entry fee, off the UI thread.
	 */
	public void invite(View v) {
		if (Utils.hasConnection(this)) {
			String text = ((EditText) findViewById(R.id.fee)).getText().toString();
			// An empty fee field means a fee of 0.
			final int fee = text.length() == 0 ? 0 : Integer.parseInt(text);
			final ArrayList<Player> players = new ArrayList<Player>();
			String names = "";
			for (Buddy b : buddies) {
				if (b.isSelected()) {
					// The comma goes before every name but the first, giving for example "a,b,c"
					// for three checked buddies.
					names += (players.isEmpty() ? "" : ",") + b.getCodename();
					players.add(b);
				}
			}
			final String codenames = names;

			progressDialog.show();
			Thread mThread = new Thread() {
				@Override
				public void run() {
					String s = sh.gameRequest("create-tourna", codenames, fee);

					// A null reply from gameRequest opens no screen, but the dialog is still
					// closed below.
					if (s != null) {
						Intent i = new Intent(InviteFriendsActivity.this, WaitActivity2.class);
						i.putExtra("gameid", s);
						i.putExtra("creator", true);
						i.putExtra("mode", 0);
						i.putParcelableArrayListExtra("players", players);
						startActivity(i);
					}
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

	protected int getLayoutResourceId() {
		return R.layout.invite_friends;
	}
}
