/*
 * Shows the waiting screen for one tournament round. It lists the match-ups passed in the
 * "players" extra and polls the server every seven seconds on a background thread. Each reply goes
 * to process as JSON. On "yes" it finds this player's shinobi and an opponent in the players array
 * and opens GameActivity. On "no" it reopens WaitActivity2 for the round the server reports. The
 * volatile go flag is shared by the poll loop, process and onDestroy, and clearing it ends
 * polling.
 */
package com.velremex.naruto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Player;
import com.velremex.naruto.games.Shinobi;
import com.velremex.util.Settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TournamentActivity extends BaseActivity{
	
	private String gameid;
	private int mode;
	private boolean cancel = false;
	/**
	 * Volatile because onDestroy and process clear it while the poll thread reads it.
	 */
	private volatile boolean go = true;
	private int round;
	private ArrayList<String> players;
	
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	   Bundle extras = getIntent().getExtras();
   	if (extras != null) {
   		gameid = extras.getString("gameid");
   		mode = extras.getInt("mode");
   		round = extras.getInt("round");
   		// Each entry is a JSON string with codename1, codename2, shinobi1 and shinobi2, which the
   		// adapter parses per row.
   		players = (ArrayList<String>) extras.get("players");
   	}
   	
	TextView tv = (TextView)findViewById(R.id.text);
	tv.setTypeface(tf);
	
	// polls the server until the tournament game starts or the screen is destroyed
    new Thread() {
        public void run() {
            while (go) {
            	try {
					// The sleep comes first, so the first poll happens after seven seconds. An
					// interruption is only printed and the loop goes on.
					Thread.sleep(7000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                String response = sh.checkGameStart(gameid, "tourna", mode, round);
                System.out.println(response);
                // process runs on this poll thread, so its finish and startActivity calls are made
                // from it.
                process(response);
            }
        }
	}.start();
	
	ListView lv = (ListView)findViewById(R.id.list);
  	  lv.setAdapter(new MyCustomAdapter(this,R.layout.tourna_view, players));
	}
	
	public void process(final String message)
	{
		try{
		// A reply that is not JSON or lacks "resp" is caught below, and polling continues.
		JSONObject msg = new JSONObject(message);
		String resp = msg.getString("resp");
		if(cancel){
			if(message.equals("yes")){
		    	   go = false;
				   TournamentActivity.this.finish();
			}
		}
		else if("yes".equals(resp)){
			JSONArray playersArray = msg.getJSONArray("players");
			Shinobi playerShinobi = null;
			Shinobi opponentShinobi = null;
			Player opponent = null;
			String first = null;
			// Each array entry is itself a JSON string. The entry matching the local codename sets
			// playerShinobi, any other sets the opponent, and the last one wins. first ends as the
			// last entry's codename, e.g. [me, B] gives opponent B and first "B".
			if(playersArray.length()>0){
                for(int j =0; j< playersArray.length(); j++){
    			JSONObject tempObj = new JSONObject(playersArray.getString(j));
                String s = tempObj.getString("codename");
                first = s;    
			   	if(s.equals(Settings.getPlayer(this).getCodename())){
			   		playerShinobi = Assets.getShinobi(tempObj.getString("shinobi"));
			   	}
			   	else{
			   		// If no Player comes back, one is built from the codename, used for both
			   		// constructor arguments, with the reported level as its score.
			   		opponent = sh.getUserById(s, true, false);
				 	if(opponent == null){
				 		opponent = new Player(tempObj.getString("codename"),tempObj.getString("codename"));
			   			opponent.setScore(tempObj.getInt("level"));
			   		}
			   		opponentShinobi = Assets.getShinobi(tempObj.getString("shinobi"));
			    }
            }
			}
        	// Any "yes" reply stops polling, and GameActivity starts only when the opponent and
        	// both shinobi were found.
        	go = false;
		   	if(opponent!=null&opponentShinobi!=null&playerShinobi!=null){
		       TournamentActivity.this.finish();
		   	   Intent i = new Intent(TournamentActivity.this,GameActivity.class);
		   	   i.putExtra("gameid", gameid);
		       i.putExtra("opponent", opponent);
		       i.putExtra("opponent_c", opponentShinobi.getName());
		   	   i.putExtra("player_c", playerShinobi.getName());
		   	   i.putExtra("online", true);
		   	   i.putExtra("first", first);
		   	   startActivity(i);
		   	 }
		   	}
		   else  if("no".equals(resp)){
		  	// A "no" reply carries the next round, which is passed to WaitActivity2 with an empty
		  	// players list, creator true and mode 1.
		  	round = msg.getInt("round");
		  	TournamentActivity.this.finish();
			Intent in = new Intent(TournamentActivity.this,WaitActivity2.class);
			in.putExtra("gameid", gameid);
			in.putParcelableArrayListExtra("players", new ArrayList<>());
			in.putExtra("creator", true);
			in.putExtra("mode",1);
			in.putExtra("round", round);
			startActivity(in);
		   }
	 }catch(Exception e){
		e.printStackTrace(); 
	 }
	}
  
  private class MyCustomAdapter extends ArrayAdapter<String> {
		
		/**
		 * Private copy whose entries are parsed again on every bind.
		 */
		private ArrayList<String> matches = new ArrayList<String>();
		ViewHolder holder=null;
		
		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<String> matches) {
			super(context, textViewResourceId, matches);
			this.matches.addAll(matches);
		}
 
		private class ViewHolder {
			TextView cname1;
			TextView cname2;
			TextView sname1;
			TextView sname2;
			ImageView image1;
			ImageView image2;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If an entry fails to parse, the exception is swallowed and the row keeps whatever it
			// showed before.
			try{
			Log.v("ConvertView", String.valueOf(position));
			JSONObject json = new JSONObject(matches.get(position));
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.tourna_view, null);
				
				holder = new ViewHolder();
				holder.cname1 = (TextView) convertView.findViewById(R.id.codename1);
				holder.cname2 = (TextView) convertView.findViewById(R.id.codename2);
				holder.sname1 = (TextView) convertView.findViewById(R.id.shinobi1);
				holder.sname1.setTypeface(tf);
				holder.sname2 = (TextView) convertView.findViewById(R.id.shinobi2);
				holder.sname2.setTypeface(tf);
				holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
				holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.cname1.setText(json.getString("codename1"));
			holder.cname2.setText(json.getString("codename2"));
			holder.sname1.setText(json.getString("shinobi1").toUpperCase());
			holder.sname2.setText(json.getString("shinobi2").toUpperCase());
			// Both images are loaded through Assets by shinobi name into this row's views.
			Assets.displayShinobiImage(json.getString("shinobi1"), holder.image1, TournamentActivity.this);
			Assets.displayShinobiImage(json.getString("shinobi2"), holder.image2, TournamentActivity.this);
			}catch(Exception e){}
			return convertView;
			}
 
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the poll loop once its current sleep and request finish.
		go = false;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.wait2_view;
	}
}
