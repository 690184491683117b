/*
 * Holds one playable card: its name, damage, chakara cost, type constant, a condition flag with
 * its reason, and its image. Only a CANCEL card with a linked cancel card does anything special:
 * specialMove and reverse undo and redo that linked card's effect by calling each other on it with
 * the players swapped.
 */
package com.velremex.naruto.games;

import android.graphics.Bitmap;

public class Card {
	public static final int ATTACK=0;
	public static final int CANCEL=1;
	public static final int MODE=2;
	public static final int UP=3;
	
	private String name;
	private int damage, chakara, type;
	/**
	 * Set once from the constructor argument; setDamage changes only damage, so base keeps the
	 * starting value.
	 */
	final int base; // the damage it is built with
	public Card cancel;
	private boolean condition;
	protected String cond_reason;
	private Bitmap bitmap;
	
	public Card(String name, int damage, int chakara){
		this.name=name;
		setDamage(damage);
		base=damage;
		setChakara(chakara);
	}
	
	public String getName(){
		return this.name;
	}
		
	/**
	 * The player regains the linked card's damage (health 400 with linked damage 120 becomes 520),
	 * then the linked card's reverse runs with the two players swapped.
	 */
	public void specialMove(Player p, Player op, GameWorld g){
		if(type==CANCEL && cancel!=null){
			p.setHealth(p.getHealth()+cancel.getDamage());
			cancel.reverse(op, p, g);			
		}		
	}
	
	/**
	 * Mirror of specialMove: the linked damage is taken away again, then the linked card's
	 * specialMove runs with the players in the given order.
	 */
	public void reverse(Player p, Player op, GameWorld g){
		if(type==CANCEL && cancel!=null){
			p.setHealth(p.getHealth()-cancel.getDamage());
			cancel.specialMove(p, op, g);
		}
	}
	
	public void setType(int type){
		this.type=type;		
	}
	
	public int getType(){
		return this.type;		
	}
	public void setCondition(boolean b, String reason){
		condition=b;	
		cond_reason=reason;
	}
	public boolean isCondition(){
		return this.condition;
	}
	public void setDamage(int d){
		damage=d;		
	}
	public int getDamage(){
		return this.damage;
	}
	public void setChakara(int c){
		chakara=c;	
	}
	public int getChakara(){
		return this.chakara;
	}
	public void setBitmap(Bitmap bitmap){this.bitmap=bitmap;}
	public Bitmap getBitmap(){return this.bitmap;}
	
	/**
	 * A recycled bitmap cannot be drawn, and the card still holds the reference, so it must not be
	 * drawn after this.
	 */
	public void release(){
		if(this.bitmap!=null) this.bitmap.recycle();
	}
}
