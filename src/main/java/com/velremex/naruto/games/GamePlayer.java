/*
 * Plays as the computer opponent on top of Player. The hand is kept in the inherited card vector
 * and also in four lists, one per card type, so playCard can choose by type. addCards fills both,
 * and removeCard keeps them in step. playCard picks a card from the game's cancel flag, the last
 * card played, its own health and chakara, and each card's condition flag.
 */
package com.velremex.naruto.games;

import com.velremex.util.Utils;

import java.util.Vector;

public class GamePlayer extends Player {
	private Vector<Card> modes=null, attack=null, up=null, cancel=null;
	private Player player=null;
	private GameWorld game;
	private static final long serialVersionUID = -8871684246443326683L;
	
	public GamePlayer(Player player, GameWorld g){
		super("game", "Game");
		this.player=player;		
		this.game=g;
		modes=new Vector<Card>();
		attack=new Vector<Card>();
		up=new Vector<Card>();
		cancel=new Vector<Card>();
	}
	
	/**
	 * The new cards are sorted by hand index from 0, so the type lists match the added cards only
	 * when the hand was empty beforehand.
	 */
	public void addCards(Shinobi cc){
		card.addAll(cc.cards);
		
		Card c;
		for(int i=0; i<cc.cards.size(); i++){
			c=card.elementAt(i);			
			switch (c.getType()) {				
				case Card.MODE:
					modes.add(c);
					break;
				case Card.ATTACK:
					attack.add(c);				
					break;
				case Card.UP:
					up.add(c);
					break;
				case Card.CANCEL:
					cancel.add(c);
					break;
				default:
					break;
			}		
		}
	}
	
	public Card playCard(Card last){
		int i; 
		Card c=null;
		
		// In cancel mode only cancel cards count; setting i past the end stops at the first
		// affordable one, and if none is affordable c is left as the last one scanned.
		if(game.cancel){
			if(!cancel.isEmpty()){
				for(i=0; i< cancel.size(); i++){
					c=cancel.elementAt(i);
					if(this.chakara >= c.getChakara()) i=cancel.size();
				}
			}
		}else{
			Vector<Card> playable=new Vector<Card>();
			
			// Opening move: the last card is still the "start" placeholder.
			if(last.getName().equals("start")){
				if(!up.isEmpty()){
					for(i=0; i<up.size(); i++){
						c=up.elementAt(i);
						if(this.chakara >= c.getChakara() && !c.isCondition()) playable.add(c);							
					}
				}
				if(!modes.isEmpty()){
					for(i=0; i<modes.size(); i++){
						c=modes.elementAt(i);
						if(this.chakara >= c.getChakara() && !c.isCondition()) playable.add(c);
					}
				}
				if(!attack.isEmpty()){
					for(i=0; i<attack.size(); i++){
						c=attack.elementAt(i);
						if(this.chakara >= c.getChakara() && !c.isCondition()) playable.add(c);
					}
				}
				if(!playable.isEmpty()){
					Utils.shuffle(playable);
					c=playable.elementAt(0);
				}
			}else{
				// Below 450 health it prefers a mode card, then an up card.
				if(this.health < 450){
					if(!modes.isEmpty()){ 
						c=modes.elementAt(0);
					}else if(!up.isEmpty()){
						c=up.elementAt(0);
					}
				}else{
					// At 450 health or more it takes a mode card first. If there are no up cards,
					// it takes the affordable attack with no condition and the highest damage
					// above zero, so attacks of 80 and 150 yield the 150 one. Otherwise it takes
					// the first up card.
					if(!modes.isEmpty()) c=modes.elementAt(0);
					else if(up.isEmpty()){
						int m=-1, d=0;
						for(i=0; i<attack.size(); i++){
							Card c1=attack.elementAt(i);
							if(c1.getDamage()>d && this.chakara >= c1.getChakara() && !c1.isCondition()){
								d=c1.getDamage();
								m=i;
							}
						}
						if(m>=0) c=attack.elementAt(m);
					}else{
						c=up.elementAt(0);
					}
				}
			}
			
			// A preferred card it can't pay for, or whose condition isn't met, isn't played.
			if(c!=null && (this.chakara < c.getChakara() || c.isCondition())) c=null;
			// Fallback: a random card from the whole hand that is affordable and has no condition;
			// it returns null when no card qualifies.
			if(c==null){
				for(i=0; i<card.size(); i++){
					c=card.elementAt(i);
					if(this.chakara >= c.getChakara() && !c.isCondition()) playable.add(c);
				}
				c=null;
				if(!playable.isEmpty()){
					Utils.shuffle(playable);
					c=playable.elementAt(0);
				}
			}
		}
			
		return c;
	}
	
	/**
	 * A null card leaves the type lists alone; the hand removal still runs.
	 */
	public void removeCard(Card c){			
		if(c != null){
			switch (c.getType()) {				
				case Card.MODE:
					modes.removeElement(c);
					break;
				case Card.ATTACK:
					attack.removeElement(c);				
					break;
				case Card.UP:
					up.removeElement(c);
					break;
				case Card.CANCEL:
					cancel.removeElement(c);
					break;
				default:
					break;
			}
		}
		card.removeElement(c);		
	}
}
