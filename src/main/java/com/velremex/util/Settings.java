/*
 * Static store for app state, backed by one private SharedPreferences file named by PREFS_NAME.
 * The player, the arcade roster and the stat are saved as Gson JSON; coins, the chosen shinobi and
 * the position are saved as plain values. Each save uses commit, which writes synchronously before
 * returning, and its boolean result is ignored. The public static flags and the session id live
 * only in memory and are not written to preferences here.
 */
package com.velremex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velremex.naruto.games.Player;
import com.velremex.naruto.games.Shinobi;
import com.velremex.naruto.games.Stat;

import java.util.ArrayList;

import org.json.JSONArray;

public class Settings {

	public static final String PREFS_NAME = "MyPrefsFile";
	
	/**
	 * Process-wide mutable state that any caller can change; these start values return whenever
	 * the process restarts.
	 */
	public static boolean online = false;
	public static boolean engaged = false;
    public static boolean soundEnabled = true;
    public static String sessionID = null;
	
	            
	public static void savePlayer(Player player, Context context) {
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    Gson gson = new Gson();
	    String json = gson.toJson(player);
	    editor.putString("MyPlayer", json);
	    editor.commit();     
	}
	
	
	/**
	 * If no player was saved, the default empty string reaches Gson, which returns null, so
	 * callers must handle a null player.
	 */
	public static Player getPlayer(Context context) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    String json = appSharedPrefs.getString("MyPlayer", "");
	    return gson.fromJson(json, Player.class);
	}
		    
	/**
	 * Each shinobi is turned into its own JSON string and added as a string element. The stored
	 * value is therefore a JSON array of strings, which getArcadePlayers reads back with getString
	 * for each element.
	 */
	public static void saveArcadePlayers(ArrayList<Shinobi> players, Context context) {
		JSONArray ar = new JSONArray();
		Gson gson = new Gson();
		for (Shinobi p : players) { 
			ar.put(gson.toJson(p));
		}
		

	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("MyArcadePlayers",ar.toString());
	    editor.commit();     
	}
	
	
	public static ArrayList<Shinobi> getArcadePlayers(Context context) {
		ArrayList<Shinobi> list = new ArrayList<Shinobi>();
		// Any failure, including the empty default when nothing was saved, which JSONArray
		// rejects, returns the list built so far. That is an empty list, or only the entries
		// parsed before the error.
		try {
			SharedPreferences appSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		    Gson gson = new Gson();
		    String json = appSharedPrefs.getString("MyArcadePlayers", "");
		    JSONArray ar  = new JSONArray(json);
		    for (int a = 0; a < ar.length(); a++) { 
		    	Shinobi player = gson.fromJson(ar.getString(a), Shinobi.class);
		    	list.add(player);
		    }
		    return list;
		} catch (Exception e) {
		    return list;    	
		}
	}
	
	
	public static void saveCoins(int coins, Context context) {
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("MyGold",coins);
	    editor.commit();
	}
	
	public static int getCoins(Context context) {
		    // Returns 0 coins when nothing was saved.
		    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("MyGold", 0);
	}

	public static void saveShinobi(String shinobi, Context context) {
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("MyShinobi", shinobi);
	    editor.commit();
	}
	
	public static String getShinobi(Context context) {
		    // Returns this default name when no shinobi was saved.
		    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("MyShinobi", "naruto uzumaki");
	}


	public static void savePosition(int position, Context context) {
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // The key is spelled "CurrentPostion", and getPosition reads the same spelling, so the two
	    // must change together.
	    editor.putInt("CurrentPostion",position);
	    editor.commit();
	}
	
	public static int getPosition(Context context) {
		    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("CurrentPostion", 0);
	}
	
	public static void saveStat(Stat stat, Context context) {
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    Gson gson = new Gson();
	    String json = gson.toJson(stat);
	    editor.putString("MyStat", json);
	    editor.commit();     
	}
	
	
	public static Stat getStat(Context context) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    String json = appSharedPrefs.getString("MyStat", "");
	    // An empty or missing value gives null, which is replaced with a new Stat, so this method
	    // does not return null.
	    Stat stat = gson.fromJson(json, Stat.class);
	    if(stat == null) stat = new Stat();
	    return stat;		      
	}
	
	
}
