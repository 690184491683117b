/*
 * Runs the background poll loop of an online match. Once per second it asks the server, through
 * the helper, for messages after the game's last seen message id, and applies them to the shared
 * GameWorld. It writes lstmsg, state, win, prize and online on that object, and replays opponent
 * cards through game.playCard. running starts false, so setRunning(true) must come before start;
 * the loop also ends itself once the game reaches GameOver.
 */
package com.velremex.naruto.games;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.velremex.util.Settings;
import com.velremex.util.VelremexHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMultiThread extends Thread {
	/**
	 * volatile so that a setRunning(false) from another thread is seen at the loop's next check.
	 */
	private volatile boolean running;
	private GameWorld game;
	private VelremexHelper sh;
	private Context c;
	
	public GameMultiThread(GameWorld game, Activity c) {
		this.game=game;		
		sh=new VelremexHelper(c);
		this.c=c;
	}
	public void setRunning(boolean run) {
		running=run;
	}
	
	@Override
	public void run() {
		while(running){
			try {
				sleep(1000);
				// Sends the game id with the last stored message id as text; lstmsg is advanced
				// from each parsed reply below.
				String r=sh.gameRead(game.gameid, String.valueOf(game.lstmsg));
				
				if(r.startsWith("session has expired")){
					toast("Session has expired");
					game.online=false;
					game.quit();
				}else{
					JSONObject msg=null;
					String resp=null;
					// If parsing fails, resp stays null, so the "yes" check below skips this
					// reply.
					try {
						msg=new JSONObject(r);
						resp=msg.getString("resp");
						game.lstmsg=msg.getInt("lstmsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}		
					
					if("yes".equals(resp)){
						JSONArray ar=msg.getJSONArray("msg");
						JSONObject in;
						if(ar.length()>0){
							for(int i=0; i<ar.length(); i++){
								in=new JSONObject(ar.getString(i));
								
								String msgtype=in.getString("msgtype");
								// A message that is not a game move is handled as either quit or
								// win.
								if(!"game".equals(msgtype)){				
									if(msgtype.compareTo("quit") ==0){
										String gid=in.getString("gameid");
										String playerid=in.getString("playerid");		
										toast(playerid+" has quit game");
										Thread.sleep(5000);
										
										// A game id ending in tt turns the opponent's quit into a
										// win for this player; otherwise the game is closed.
										if(gid.endsWith("tt")){
											game.win=true;	
											game.state=GameWorld.GameState.GameOver;
										}else game.quit();
										
									}else{
										// A win seen while the game is still running records a
										// positive prize for tt games, sets win only if the
										// codename is this player's, and moves to GameOver.
										if(msgtype.compareTo("win") ==0 & game.state !=GameWorld.GameState.GameOver){
											String gid=in.getString("gameid");
											String playerid=in.getString("codename");
											if(gid!=null && gid.endsWith("tt")){
									    		int pr=in.getInt("prize");
									    		if(pr>0) game.prize=pr;
									    	}
											if(playerid.equals(game.player.getCodename())) game.win=true;
											
											game.state=GameWorld.GameState.GameOver;
											game.updateTurn();
										}else if(msgtype.compareTo("win") ==0 & game.state ==GameWorld.GameState.GameOver){
											String gid=in.getString("gameid");
											String playerid=in.getString("codename");
											if(gid!=null && gid.endsWith("tt")){
									    		int pr=in.getInt("prize");
									    		if(pr>0 && playerid.equals(game.player.getCodename())) {
									    			game.prize=pr;
								    				Settings.saveCoins(Settings.getCoins(c)+pr, c);
									    		}	
									    	}
										}
									}
								}else{
									/* game message: gameid, codename of the player and the card played */
									in.getString("gameid");
						    		String playerid=in.getString("codename");
						    		String card=in.getString("card");						    			
					    			
						    		// Only the opponent's moves are replayed: the card is looked
						    		// up by name in the opponent's hand and played against this
						    		// player.
						    		if(!game.player.getCodename().equals(playerid)){
						    			if(card!=null){
							    			game.playCard(game.opponent.getCard(card), game.opponent, game.player);
							    		}
						    		}									
								}
							}
						}
					}
				}				
			}catch (JSONException jsone) {System.out.println("error: "+jsone.getMessage());
			}catch (Exception e) {System.out.println("error: "+e.getMessage());}
			
			// Checked after every poll, including ones that threw, so the thread stops as soon as
			// the game is over.
			if(game.state == GameWorld.GameState.GameOver) running=false;
		}
	}
	
	// This poll thread has no Looper, so the toast is shown from the UI thread.
	private void toast(final String text) {
		game.post(new Runnable() {
			public void run() {
				Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Drops the game reference; a loop that is still running would then fail inside the try on
	 * each poll.
	 */
	public void cleanup(){
		game=null;
	}

	

}
