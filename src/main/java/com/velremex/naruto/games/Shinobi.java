/*
 * Describes a selectable character: name, starting health and chakara, its card list, lock state,
 * price and a level constant from CHUNIN to GOD. The constructor calls init, an empty hook, after
 * name, health and chakara are set. The five-argument form sets lock and price only after that, so
 * init runs before they are assigned.
 */
package com.velremex.naruto.games;

import java.util.ArrayList;
import java.util.List;

public class Shinobi{	
	public static final int CHUNIN=0, GENIN=1, JOUNIN=2, ANBU=3, SENSEI=4, KAGE=5, LEGEND=6, GOD=7;
	/**
	 * Public and read directly, for example when GamePlayer copies the cards into its hand.
	 */
	public List<Card> cards=new ArrayList<Card>();
	private String name;
	private boolean locked=true;
	private int chakara, health, price, level;
	
	public Shinobi(String name, int h, int c){
		this.name=name;
		chakara=c;
		health=h;
		init();
	}
	public Shinobi(String name, int h, int c, boolean b, int p){
        this(name, h, c);
		locked=b;
		price=p;
	}
	
	public void init(){}
	
	public void setName(String s){
		this.name=s;
	}
	public String getName(){
		return this.name;
	}
	public void setHealth(int health){
		this.health=health;
	}
	public int getHealth(){
		return this.health;
	}
	public void setChakara(int c){
		this.chakara=c;
	}
	public int getChakara(){
		return this.chakara;
	}
	public void setLocked(boolean b){
		this.locked=b;
	}
	public boolean isLocked(){
		return this.locked;
	}
	public void setPrice(int p){
		this.price=p;
	}
	public int getPrice(){
		return this.price;
	}
	public void setLevel(int l){
		this.level=l;
	}
	public int getLevel(){
		return this.level;
	}
	/**
	 * Returns the text before the first space, or the whole name if it has no space.
	 */
	public String getFirstName(){
		return name.split(" ")[0];
	}
	
	/**
	 * Returns null for any value outside the eight level constants 0 to 7.
	 */
	public static String getStringLevel(int lvl) {
		String s=null;
		switch (lvl) {
		case CHUNIN:
			s="CHUNIN";
			break;
		case GENIN:
			s="GENIN";
			break;
		case JOUNIN:
			s="JOUNIN";
			break;
		case ANBU:
			s="ANBU";
			break;
		case SENSEI:
			s="SENSEI";
			break;
		case KAGE:
			s="KAGE";
			break;
		case LEGEND:
			s="LEGEND";
			break;
		case GOD:
			s="GOD OF SHINOBI";
			break;
			
		default:
			break;
		}
		
		return s;
	}
}
