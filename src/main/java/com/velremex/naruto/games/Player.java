/*
 * Represents one match participant, extending User. It holds a hand of cards, health, chakara, a
 * turn flag, a score and a message, and can look up or remove cards in the hand by index, object
 * or name. Only codename, screen name, image id and score go through a Parcel, so a player rebuilt
 * from one has an empty hand and zero health and chakara. getLevel maps the score to a level from
 * 0 to 7.
 */
package com.velremex.naruto.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.velremex.object.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Player extends User implements Parcelable {

	private int score;
	private boolean myturn;
	protected Vector<Card> card=new Vector<Card>();
	protected int health, chakara;
	public int attackAdd, nextDamage;
	private String msg;
	
	public Player(String id){
		super(id);		
	}
	public Player(String id, String name){
		super(id, name);	
	}
	
	/**
	 * Each card's image is read from assets at cards/<ext>-<name>.png. A failed open is ignored,
	 * and the stream is closed after decoding.
	 */
	public void loadCards(String ext, Context context){
		 for(Card c:card){
			 InputStream is=null;
			 try {
				 is=context.getAssets().open("cards/"+ext+"-"+c.getName()+".png");
			 } catch (IOException e) {}
			c.setBitmap(BitmapFactory.decodeStream(is));	
			 try { if(is!=null) is.close(); } catch (IOException e) {}
		 }
	}
	public void loadCards(Bitmap b){
		 for(Card c:card) c.setBitmap(b);
	}
	boolean isMyturn(){
		return myturn;
	}
	
	void setMyTurn(boolean t){
		this.myturn=t;
	}
	void addCard(Card c){
		card.addElement(c);
	}
	Card getCard(int i){
		 return card.elementAt(i);
	}
	void removeCard(int i){
		 card.removeElementAt(i);
	}
	
	int getCardIndex(Card c){
		return card.indexOf(c);
	}
	
	int totalCard(){
		return card.size();
	}
	
	void removeCard(Card c){		
		card.removeElement(c);		
	}
	
	/**
	 * Removes every card of that name.
	 */
	public void removeCard(String s){		
		for(int i=0; i< card.size(); i++){
			Card c=card.elementAt(i);
			// The i-- makes the loop check the same index again, since the next card has moved
			// into it, so adjacent matches are both removed.
			if(c.getName().compareTo(s) ==0) card.removeElementAt(i--);
		}
	}
	
	void empty(){
		card.removeAllElements();
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}
	public void setHealth(int health) {
		this.health = health;
	}
	public int getHealth() {
		return health;
	}
	public void setChakara(int chakara) {
		this.chakara = chakara;
	}
	public int getChakara() {
		return chakara;
	}
	
	/**
	 * Returns the first card whose name matches exactly, or null.
	 */
	public Card getCard(String s){
		Card c;
		for (int i = 0; i < card.size(); i++) {
			c = card.elementAt(i);
			if (c.getName().compareTo(s) == 0) {
				return c;
			}
		}
		return null;
	}
	
	/**
	 * A card counts as playable if it is affordable, or, whatever its cost, if it is named susanoo
	 * or is a MODE card; one such card is enough.
	 */
	public boolean canPlay(){		
		boolean b; 
		Card c;
		for(int i=0; i<card.size(); i++){
			c=card.elementAt(i);
			b=c.getName().equals("susanoo") | c.getType() == Card.MODE;
			if(this.chakara>=c.getChakara() | b) return true;
		}
		return false;
	}
	
	
	/**
	 * The read order must match writeToParcel: codename, screen name, image id, score.
	 */
	private Player(Parcel source) {	
		codename=source.readString();
		screen_name=source.readString();
		imageid=source.readString();
		setScore(source.readInt());
				
		card=new Vector<Card>();
		
	}
	public static final Parcelable.Creator<Player> CREATOR 
    = new Parcelable.Creator<Player>() {
		
		public Player createFromParcel(Parcel source) {
			return new Player(source);
		}
		public Player[] newArray(int size) {
			return new Player[size];	
		}
	};
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {			
		dest.writeString(codename);
		dest.writeString(screen_name);
		dest.writeString(imageid);		
		dest.writeInt(score);
	}
	
	public void release(){
		for(Card c:card) c.release();
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getScore() {
		return score;
	}
	
	/**
	 * The gaps between thresholds double (15, 30, 60 … 960). A score of exactly 15 stays at level
	 * 0, a score of 50 gives level 2, and anything above 1905 gives level 7.
	 */
	public int getLevel(){
		int level=0;
		if(score > 15)level=1;
		if(score > 45)level=2;
		if(score > 105)level=3;
		if(score > 225)level=4;
		if(score > 465)level=5;
		if(score > 945)level=6;
		if(score > 1905)level=7;
		
		return level;
	}
}
