/*
 * Splash screen before a fight. It reads the match extras and shows the versus image for the
 * opponent. After three seconds, or sooner on a touch, it finishes itself and starts GameActivity
 * with the same extras. splashTread waits on its own monitor, and onTouchEvent locks that same
 * thread object to wake it with notifyAll.
 */
package com.velremex.naruto;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Player;

public class OpponentActivity extends BaseActivity {
	private Thread splashTread;
	private Player opponent;
	private boolean online;
	private String opponent_c,player_c,gameid,first;
	@Override
	protected int getLayoutResourceId() {
		return R.layout.opponent_view; 
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Requires extras; a null bundle throws here. Missing keys give null or false, e.g. the
		// arcade launch from the main menu sends no "opponent", "gameid" or "first".
		online=bundle.getBoolean("online");
		opponent=(Player) bundle.get("opponent");
		opponent_c =bundle.getString("opponent_c");
		player_c =bundle.getString("player_c");
		gameid = bundle.getString("gameid");
		first=bundle.getString("first");
		ImageView view = (ImageView) findViewById(R.id.splashImage);
		Assets.getShinobiVsImage(opponent_c, view, this);
		final OpponentActivity activity = this;
	    splashTread = new Thread() {
	        @Override
	        public void run() {
	            try {
	                // Waits on the thread's lock, so notifyAll from a touch cuts the splash short.
	                synchronized(this){
	                    // Inside the anonymous Thread, this refers to splashTread itself, the same
	                    // object onTouchEvent synchronizes on.
	                    wait(_splashTime);
	                }
	            } catch(InterruptedException e) {
	                // The finally block still runs after this return, so an interrupt also goes
	                // straight to GameActivity.
	                return;
	            } 
	            finally {
	                finish();
	                Intent i = new Intent();
	                i.putExtra("opponent",opponent);
	                i.putExtra("opponent_c", opponent_c);
	    			i.putExtra("player_c", player_c);
	    			
	    			i.putExtra("online", online);
	                i.putExtra("gameid", gameid);
	            	i.putExtra("first", first);
	                 i.setClass(activity, GameActivity.class);
	                    startActivity(i);
	            }
	        }
	    };
	    splashTread.start();
    }

    /**
     * Field initializers run during construction, so the 3000 ms value is set before onCreate
     * starts the thread.
     */
    protected int _splashTime =3000; // time to display the splash screen in ms

	public boolean onTouchEvent(MotionEvent event) {
	    if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        synchronized(splashTread){
	            splashTread.notifyAll();
	        }   
	    }
	    // Every touch event is consumed; a press wakes the splash thread if it is still waiting.
	    return true;
	}
}
