/*
 * Main menu shown after login. It opens the local database, loads shared game assets and starts
 * the cleanup and queue-flush tasks. It then wires the four menu texts through onTouch and the
 * settings, social and sound buttons through onClick. When launched with a "mention" extra, it
 * offers a dialog to join a challenge (type 3) or a tournament (type 2, only if the player's coins
 * cover the amount); accepting asks the server on a worker thread and opens the matching wait
 * screen. Continue takes the next opponent from the arcade list kept in Assets, and a confirmed
 * back press releases music and closes the menu.
 */
package com.velremex.naruto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Shinobi;
import com.velremex.object.Mention;
import com.velremex.util.CleanupTask;
import com.velremex.util.CustomDialog;
import com.velremex.util.FlushQueueTask;
import com.velremex.util.MusicManager;
import com.velremex.util.Settings;
import com.velremex.util.VelremexDB;
import com.velremex.util.Utils;

import java.util.ArrayList;

public class MainMenuActivity extends BaseActivity implements
		View.OnTouchListener, View.OnClickListener {
	ImageButton ib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new VelremexDB(this);
		Assets.load(this);
		new CleanupTask(this).execute();
		new FlushQueueTask(this).execute();
		// tf is inherited rather than declared here, and it must be set before the setTypeface
		// calls below.
		tf = Assets.tf;
		TextView tv = (TextView) findViewById(R.id.menu_continue);
		TextView tv1 = (TextView) findViewById(R.id.menu_new);
		TextView tv2 = (TextView) findViewById(R.id.menu_help);
		TextView tv3 = (TextView) findViewById(R.id.menu_credit);
		ib = (ImageButton) findViewById(R.id.sound);

		tv.setTypeface(tf);
		tv1.setTypeface(tf);
		tv2.setTypeface(tf);
		tv3.setTypeface(tf);
		tv.setOnTouchListener(this);
		tv1.setOnTouchListener(this);
		tv2.setOnTouchListener(this);
		tv3.setOnTouchListener(this);
		// Continue is hidden when no arcade players are stored, since nextBattle draws from that
		// list.
		if(Settings.getArcadePlayers(this)==null||Settings.getArcadePlayers(this).isEmpty())
		tv.setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		// Any extras must include "mention"; otherwise m is null and getType throws.
		if (extras != null) {
			final Mention m = (Mention) extras.get("mention");
			final String gameid = extras.getString("gameid");
			// Mention types other than 3 and 2 open no dialog.
			if(m.getType()==3){
			CustomDialog cdd = new CustomDialog(this,"New Challenge",
					m.getMessage()) {

				public void action() {
					if (Utils.hasConnection(MainMenuActivity.this)) {
						Thread mThread = new Thread() {
							public void run() {
								// gameResponse runs on this worker thread. A null result means the
								// join failed and no screen is opened, but the dialog is still
								// closed below.
								String s = sh.gameResponse("join-invite",
										gameid, 0);
								if (s != null) {
									Intent i = new Intent(MainMenuActivity.this,
											WaitActivity.class);
									i.putExtra("gameid", s);
									i.putExtra("creator", false);
									startActivity(i);
								}
								runOnUiThread(new Runnable() {

									public void run() {
										progressDialog.cancel();
									}
								});
							}
						};
						mThread.start();
						// Shown on the UI thread after the thread starts. The cancel is posted
						// back to the UI queue, so it can only run after this show has returned.
						progressDialog.show();
					} else {
						Toast.makeText(MainMenuActivity.this,
								getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
					}
				}

			};
			cdd.show();
			}else if(m.getType()==2){
				// With fewer coins than the entry amount the invitation is silently dropped; for
				// example, 40 coins against an amount of 50 shows nothing.
				if(Settings.getCoins(getBaseContext())>= m.getAmount()){
					CustomDialog cdd = new CustomDialog(this,"Tournament Invite",
							m.getMessage()) {

						public void action() {
							if (Utils.hasConnection(MainMenuActivity.this)) {
								Thread mThread = new Thread() {
									public void run() {
										String s = sh.gameResponse("join-tourna",
												gameid,(int)m.getAmount());
										if (s != null) {
											Intent i = new Intent(getBaseContext(),
													WaitActivity2.class);
											// The wait screen starts with an empty player list.
											i.putParcelableArrayListExtra("players", new ArrayList<com.velremex.naruto.games.Player>());
											i.putExtra("gameid", s);
											i.putExtra("creator", false);
											startActivity(i);
										}
										runOnUiThread(new Runnable() {

											public void run() {
												progressDialog.cancel();
											}
										});
									}
								};
								mThread.start();
								progressDialog.show();
							} else {
								Toast.makeText(MainMenuActivity.this.getBaseContext(),
										getString(R.string.no_network),
										Toast.LENGTH_SHORT).show();
							}
						}

					};
					cdd.show();
				}
			}

		}

	}
	public void onResume(){
		super.onResume();
		// Restores the icon from the saved "music" flag, which defaults to on, so the icon matches
		// even after the flag changes elsewhere.
		if(Utils.ReadBoolean(this, "music", true))
			ib.setImageResource(R.drawable.sound_on);
		else {
			ib.setImageResource(R.drawable.sound_off);
		}
	}

	protected int getLayoutResourceId() {
		return R.layout.mainmenu;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.social:
			startActivity(new Intent(this, FragmentTabsPager.class));
			break;
		case R.id.sound:
			// Toggles the saved flag and the icon together, pausing or restarting the music to
			// match.
			if(Utils.ReadBoolean(this, "music", true)){
				Utils.WriteBoolean(this, "music", false);
				ib.setImageResource(R.drawable.sound_off);
				MusicManager.pause();
			} else {
				Utils.WriteBoolean(this, "music", true);
				ib.setImageResource(R.drawable.sound_on);
				MusicManager.start(this,0);
			}
		}

	}

	/**
	 * Highlights on press and restores on release or cancel; only a release triggers the menu
	 * action.
	 */
	public boolean onTouch(View v, MotionEvent motionEvent) {
		boolean result = false;
		switch (motionEvent.getAction()) {

		case MotionEvent.ACTION_DOWN:
			((TextView) v).setTextColor(Color.YELLOW);

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((TextView) v).setTextColor(Color.BLACK);
			// A cancelled gesture only restores the colour and triggers nothing.
			if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
				break;
			switch (v.getId()) {
			case R.id.menu_continue:
				result = true;
				nextBattle();
				break;
			case R.id.menu_new:
				result = true;
				Intent i = new Intent(getApplicationContext(),
						FightMenuActivity.class);
				startActivity(i);
				break;
			case R.id.menu_help:
				result = true;
				Intent i2 = new Intent(getApplicationContext(),
						HelpActivity.class);
				startActivity(i2);
				break;
			case R.id.menu_credit:
				result = true;
				Intent i3 = new Intent(getApplicationContext(),
						CreditActivity.class);
				startActivity(i3);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// unBind runs only when a menu action was actually started.
		if (result) {
			unBind();
		}
		return result;

	}

	// get the next available arcade opponent
	private void nextBattle() {
		boolean empty = Assets.arcade_players.isEmpty();
		// Rearranges the list when it is empty or the position has run past its end, e.g. position
		// 4 with 4 players.
		if (Assets.current_position >= Assets.arcade_players.size() | empty) {
			Assets.arrangePlayers(this);
		}
		// Takes the current opponent, then advances the shared position so the next Continue picks
		// the following one.
		Shinobi opponent = Assets.arcade_players.get(Assets.current_position);
		Assets.current_position = Assets.current_position + 1;
		// The menu finishes before the opponent screen starts, so it is not left on the back
		// stack.
		finish();
		Intent i = new Intent(this, OpponentActivity.class);
		i.putExtra("opponent_c", opponent.getName());
		i.putExtra("player_c", Assets.shinobi.getName());
		i.putExtra("online", false);
		startActivity(i);
	}

	public void onBackPressed() {
		// Ask before quitting the application.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Quit Naruto Arch");
		// This later call is the one that holds, so the question can only be closed through its
		// buttons.
		builder.setCancelable(false);
		String msg = getString(R.string.really_quit);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						MusicManager.release();
						unBind();
						finish();
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

}
