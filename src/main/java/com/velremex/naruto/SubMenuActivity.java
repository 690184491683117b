/*
 * Shows a menu with four text options. Two of them open the friend-invite and friend-challenge
 * screens. The other two ask the server to create or join a game on a background thread, then move
 * to WaitActivity with the returned game id. A touch both highlights the pressed option and
 * dispatches its action.
 */
package com.velremex.naruto;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.util.VelremexHelper;
import com.velremex.util.Utils;

public class SubMenuActivity extends BaseActivity implements OnTouchListener {
  
	private VelremexHelper sh;
	/**
	 * Set before process starts its thread and read there when building the intent, marking
	 * whether this player created the game.
	 */
	private boolean creator;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	sh = new VelremexHelper(this);
        
        TextView tv = (TextView) findViewById(R.id.tourna);
        TextView tv1 = (TextView) findViewById(R.id.involve);
        TextView tv2 = (TextView) findViewById(R.id.start);
        TextView tv3 = (TextView) findViewById(R.id.join);
        
        tv.setTypeface(tf);
        tv1.setTypeface(tf);
        tv2.setTypeface(tf);
        tv3.setTypeface(tf);
        
        tv.setOnTouchListener(this);
        tv1.setOnTouchListener(this);
        tv2.setOnTouchListener(this);
        tv3.setOnTouchListener(this);
        
	}

@Override
public boolean onTouch(View v, MotionEvent motionEvent) {
	// DOWN turns the label yellow, and UP or CANCEL restores black, but only UP runs the action,
	// so a cancelled touch never navigates.
	switch (motionEvent.getAction()) {
	case MotionEvent.ACTION_DOWN:{
		((TextView)v).setTextColor(Color.YELLOW);
		break;
	}
	case MotionEvent.ACTION_UP:
	case MotionEvent.ACTION_CANCEL: {
		((TextView)v).setTextColor(Color.BLACK);
		if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) break;
		switch (v.getId()) {
			case R.id.tourna:
				Intent i = new Intent(this, InviteFriendsActivity.class);
				startActivity(i);
				return true;
			case R.id.involve:
				i = new Intent(this, ChallengeFriendActivity.class);
				startActivity(i);
				return true;
			case R.id.start:
				creator = true;
				process("create");
				return true;
			case R.id.join:
				creator = false;
				process("join");
				return true;
		}
	}
	}
	return false;
}

/**
 * Without a connection only a toast is shown. Otherwise the request runs on a new thread,
 * WaitActivity starts only for a non-null game id, and the dialog is cancelled on the UI thread in
 * both cases.
 */
void process(final String type){
  if(Utils.hasConnection(this)){
   progressDialog.show();
   Thread mThread = new Thread(){
    @Override
    public void run() {
    	// A null result skips navigation and only closes the dialog.
    	String s = sh.gameRequest(type, null, 0);
    	if(s!=null)
    	{
           	System.out.println("gameid is = "+s);
           	Intent i = new Intent(SubMenuActivity.this,WaitActivity.class);
           	i.putExtra("gameid", s);
           	i.putExtra("creator", creator);
           	i.putExtra("mode",0);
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
  }else{
   Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
  }
 }

	@Override
	protected int getLayoutResourceId() {
		return R.layout.submenu;
	}
}
