/*
 * Runs a fight by making a GameWorld view, built from the intent extras, the whole screen. A full
 * wake lock is acquired in onResume and released in onPause, so it is held only while the screen
 * is in front, and the game world is resumed and paused at the same points. Back presses are
 * handed to the game world instead of closing the screen. showDialog opens MyDialogFragment, a
 * mini profile. It loads the user and the follow state on a background thread, fills its views on
 * the UI thread, and lets the follow button send a follow or unfollow request.
 */
package com.velremex.naruto;

import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.velremex.naruto.games.GameWorld;
import com.velremex.naruto.games.Player;
import com.velremex.util.ImageLoader;
import com.velremex.util.Settings;
import com.velremex.util.VelremexHelper;
import com.velremex.util.UpdateRequest;
import com.velremex.util.UpdateStatusTask;
import com.velremex.util.UpdateType;

public class GameActivity extends BaseActivity{
	GameWorld gp;
	public String first;
	PowerManager.WakeLock wakeLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			// The opponent Player is read from the extras as a serialized or parcelable object,
			// while both characters come as names.
			Player opponent = (Player) extras.get("opponent");
			String oc = extras.getString("opponent_c");
			String cc = extras.getString("player_c");
			boolean online = extras.getBoolean("online");
			String gameid = extras.getString("gameid");
			first = extras.getString("first");
			gp = new GameWorld(this, cc, oc, opponent, online, gameid);
			setContentView(gp);
			PowerManager pm =  (PowerManager) getSystemService (POWER_SERVICE);
			// Wake locks are reference-counted by default, so the paired acquire in onResume and
			// release in onPause keep the count balanced.
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK , "GLGame");
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		wakeLock.release();
		gp.pause();
		 
	}
	
	@Override
	public void onResume(){
		super.onResume();
		wakeLock.acquire();
		gp.resume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		}
	
	@Override
	protected int getLayoutResourceId(){
		return R.layout.main;
	}	
	@Override
	public void onBackPressed(){
		// The game world decides whether and how to leave, so back never finishes this activity
		// directly.
		gp.youSure();
	}
	
	public void showDialog(String codename) {
        SherlockDialogFragment newFragment = MyDialogFragment.newInstance(codename);
        newFragment.show(getSupportFragmentManager().beginTransaction(), "dialog");
    }
	
	public static class MyDialogFragment extends SherlockDialogFragment {
		
		VelremexHelper thVelremexHelper;
		private Button followButton;
		Player user;
		Boolean isFriend;
		View v;
		String codename;
		static MyDialogFragment newInstance(String codename) {
			MyDialogFragment f = new MyDialogFragment();

			// Supply codename as an argument.
			Bundle args = new Bundle();
			args.putString("codename", codename);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			codename = getArguments().getString("codename");
			int style = STYLE_NO_FRAME, theme = android.R.style.Theme_Holo_Light_Dialog;
			setStyle(style, theme);
			// The helper and the image loader below use selfie as their context, not this
			// fragment's activity.
			thVelremexHelper = new VelremexHelper(selfie);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			v = inflater.inflate(R.layout.mini_profile, container, false);
			View tv = v.findViewById(R.id.profile_codename);
			((TextView) tv).setText(codename);

			/***
			 * show user basic info for now but wait for user record to be fetched
			 */
			followButton = (Button) v.findViewById(R.id.followButton);
			followButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					// send a follow/unfollow request
					UpdateRequest updateRequest = new UpdateRequest(UpdateType.FOLLOW_UNFOLLOW);
					updateRequest.user = user;
					// The request asks to follow when the user is not yet followed and to unfollow
					// otherwise; it reads user and isFriend as written by the loader thread, so it
					// assumes that thread has finished.
					updateRequest.someBool = !isFriend;

					UpdateStatusTask updateStatusTask = new UpdateStatusTask(selfie, null, 
							Settings.getPlayer(selfie));
					updateStatusTask.execute(updateRequest);
				}
			});

			/***
				 * fetch user and friendship info in a seperate background thread but
				 * update ui through broker (activity)
				 */
			new Thread() {
				@Override
				public void run() {

					// Both network lookups run off the UI thread, and their results reach the
					// views only through the runOnUiThread call below.
					user = thVelremexHelper.getUserById(codename, false, false);
					isFriend = thVelremexHelper.areWeFollowing(codename);

					//executed on ui thread
					selfie.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fillDetails(user);
						}
					});
				}
			}.start();
			return v;
		}

		final void fillDetails(Player user) {
			// A failed lookup leaves the progress bar showing and the follow button untouched.
			if (user != null) {
				TextView userNameView = (TextView) v.findViewById(R.id.profile_name);
				userNameView.setText(user.getScreenName());
				
				TextView bioView = (TextView) v.findViewById(R.id.profile_bio);
				bioView.setText(user.getStatus());

				TextView levelView = (TextView) v.findViewById(R.id.profile_level);
				// The level view shows the user's score as plain digits.
				levelView.setText(String.valueOf(user.getScore()));

				if (user.getProfileImageUrl() != null) {
					ImageLoader imageManager = new ImageLoader(selfie);
					imageManager.DisplayImage(user.getProfileImageUrl(), (ImageView)v.findViewById (R.id.profile_image));
				}
				

				//enable follow button maybe
				if (followButton != null) {
					followButton.setEnabled(true);
					// isFriend is unboxed here, after the loader thread has set it.
					setFollowingButton(isFriend);
				}

				ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.progressBar1);
				progressBar.setVisibility(View.GONE);
			}
		}

		private void setFollowingButton(boolean weAreFollowing) {
			// Following already shows "unfollow", otherwise "follow", matching the request the
			// button would send.
			if (weAreFollowing) {
				followButton.setText("unfollow");
			} else {
				followButton.setText("follow");
			}
		}}
	}
