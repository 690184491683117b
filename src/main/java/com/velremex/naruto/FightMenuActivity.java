/*
 * Menu screen shown between fights, with the player's name, rank, coins and picture taken from
 * Settings. Its four text labels share one touch handler. A press tints the label and a lift
 * restores the colour and routes by view id to the shinobi, store or online sub-menu screens, or
 * to nextBattle. nextBattle either asks the server to continue an online game on a background
 * thread, or takes the next arcade opponent from the static lists in Assets.
 */
package com.velremex.naruto;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Player;
import com.velremex.naruto.games.Shinobi;
import com.velremex.util.ImageLoader;
import com.velremex.util.Settings;

public class FightMenuActivity extends BaseActivity implements View.OnTouchListener{
	private boolean online;
	private String gameid;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			// Both values stay at their defaults (null and false) when the intent carries no
			// extras, which sends nextBattle down the arcade path.
			gameid = extras.getString("gameid");
			online = extras.getBoolean("online");
			
		}
		TextView shinobi = (TextView) findViewById(R.id.shinobi);
		TextView store = (TextView) findViewById(R.id.store);
		// This local TextView hides the boolean field named online inside onCreate; nextBattle
		// still reads the field.
		TextView online = (TextView) findViewById(R.id.online);
		TextView next = (TextView) findViewById(R.id.next);
		
		shinobi.setTypeface(tf);
		store.setTypeface(tf);
		online.setTypeface(tf);
		next.setTypeface(tf);
		
		shinobi.setOnTouchListener(this);
		store.setOnTouchListener(this);
		online.setOnTouchListener(this);
		next.setOnTouchListener(this);
		
		Player p = Settings.getPlayer(this);
		TextView name = (TextView) findViewById(R.id.fp_codename);
        name.setText(p.getScreenName());
        TextView rank = (TextView) findViewById(R.id.fp_rank);
        rank.setText(Shinobi.getStringLevel(p.getLevel()));
        TextView coins = (TextView) findViewById(R.id.fp_coins);
        coins.setText(String.valueOf(Settings.getCoins(this)));
        ImageView image = (ImageView) findViewById(R.id.fp_image);
		ImageLoader imageManager = new ImageLoader(this);
		imageManager.DisplayImage(p.getProfileImageUrl(), image);
    }
	@Override
	protected int getLayoutResourceId(){
		return R.layout.fight_profile;
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		// Stays false for a press, a cancel or a lift on an unknown id; only a routed lift returns
		// true.
		boolean result = false;
		switch (motionEvent.getAction()) { 
	       case MotionEvent.ACTION_DOWN:
	       ((TextView) v).setTextColor(0xFF6A5ACD);
	       break;
	       
	       // A cancelled touch only restores the colour; a lift also navigates.
	       case MotionEvent.ACTION_UP: 
	       case MotionEvent.ACTION_CANCEL:
	    	  ((TextView) v).setTextColor(Color.BLACK);
	    	  if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) break;
	          // Navigation happens only on lift, so a press alone only tints the label.
	          switch (v.getId()) {
	  		case R.id.shinobi:
	  			startActivity(new Intent(this, ShinobiActivity.class));
	  			result = true;
	  			break;
	  		case R.id.store:
	  			startActivity(new Intent(getApplicationContext(),StoreActivity.class));
	  			result = true;
	  			break;
	  		case R.id.online:
	  			startActivity(new Intent(this, SubMenuActivity.class));
	  			result = true;
	  			break;
	  		case R.id.next:
	  			nextBattle();
	  			result = true;
	  			break;
	  		}
	          break;
	       }
		return result;
	}
	private void nextBattle(){
		// Both gameid and the online flag are required for the server path; a game id alone still
		// leads to an arcade fight.
		if(gameid!=null&online){
			
			// The server is asked off the UI thread. The reply doubles as the new game id when it
			// contains "yes". Any other reply, or none, leaves the screen unchanged.
			new Thread() {
				public void run() {
					String s = sh.gameContinue(gameid, "continue");
					if(s!=null&&s.contains("yes")){
						Intent i = new Intent(FightMenuActivity.this, WaitActivity.class);
						i.putExtra("gameid", s);
						i.putExtra("mode", 1);
						startActivity(i);
					}
				}
			}.start();
		}
		else{
			// The opponent list is rebuilt when it is empty or fully used, for example position 4
			// on a list of 4, so the get below relies on arrangePlayers leaving current_position
			// inside the list.
			if(Assets.arcade_players.isEmpty()|Assets.current_position>=Assets.arcade_players.size()){
				Assets.arrangePlayers(this);
			}
			Shinobi opponent = Assets.arcade_players.get(Assets.current_position);
			// The index is advanced before the screen changes, so the next call takes the
			// following opponent.
			Assets.current_position++;
			// Finishing first takes this menu off the back stack, so backing out of the opponent
			// screen does not return here.
			finish();
			Intent i = new Intent(this,OpponentActivity.class);
			i.putExtra("opponent_c", opponent.getName());
			i.putExtra("player_c", Assets.shinobi.getName());
			i.putExtra("online", false);
			startActivity(i);
		}
	}
}
