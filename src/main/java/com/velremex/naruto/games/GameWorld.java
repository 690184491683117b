/*
 * Runs one two-player card duel on a SurfaceView, from dealing through a best-of-three match to
 * the reward. Each side's health and chakra come from its Shinobi. playCard charges chakra,
 * applies damage and card effects, and updateTurn ends rounds and passes the turn. Offline, the
 * opponent is a GamePlayer whose moves come from a delayed thread started by gamePlay. Online,
 * each local move is sent by a Send thread and hands over the turn only when the server replies.
 * Touch input selects and plays cards, and onDraw renders the screen for the current GameState,
 * which several threads read and write.
 */
package com.velremex.naruto.games;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.velremex.naruto.FightMenuActivity;
import com.velremex.naruto.GameActivity;
import com.velremex.naruto.R;
import com.velremex.naruto.WaitActivity2;
import com.velremex.util.CustomDialog;
import com.velremex.util.ImageUtil;
import com.velremex.util.Settings;
import com.velremex.util.SoundManager;
import com.velremex.util.VelremexHelper;
import com.velremex.util.UpdateRequest;
import com.velremex.util.UpdateStatusTask;
import com.velremex.util.UpdateType;
import com.velremex.util.Utils;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Holds the game state shared by the UI thread, the drawing thread, the computer's move threads
 * and the network threads; of these methods only onTouchEvent is synchronized.
 */
public class GameWorld extends SurfaceView implements SurfaceHolder.Callback, Game {
	protected static final String GAMETYPE = "whot";
	protected static final String MSGTYPE = "game";
	private static final int SWIPE_MIN_DISTANCE = 10;
	/**
	 * Swipe threshold in pixels, set in the constructor from the 10 dp minimum; at 320 dpi it is
	 * 10 * 320 / 160 = 20 pixels.
	 */
	private static int REL_SWIPE_MIN_DISTANCE;
	/**
	 * Touch-down position; 0,0 means no touch-down is pending, so a release without one is not
	 * treated as a swipe or tap.
	 */
	float initialX = 0;
	float initialY = 0;
	/**
	 * Index into player.card of the card shown selected in the middle of the card strip; swipes
	 * move it, and updateTurn pulls it back when the hand shrinks.
	 */
	private int mid=3;
	boolean online = false;

    /**
     * Set by killIf when a fatal play can still be answered; while it is true, playCard accepts
     * only a CANCEL card.
     */
    public boolean cancel = false;
    protected int lstmsg = 0;
	private int round = 1;

    /**
     * Continue shows the round banner before play, Running accepts plays and turn changes,
     * GameOver shows the result and menu, and Paused is drawn like Running.
     */
    enum GameState { Running, Paused, GameOver, Continue };
    GameState state = GameState.Continue;
    /**
     * Status of the last online move: 0 while sending, 1 delivered, 2 failed after all attempts;
     * drawRunning shows an icon for 1 and for 2.
     */
    private int sent = 0;
	/**
	 * Number of further turn changes on which updateTurn deals 80 damage; restart sets it back to
	 * 0.
	 */
	int amaterasu=0;
    private GameActivity context;
    protected String gameid;
	private SoundManager sound;
	/**
	 * Screen layout in pixels: a name bar of height_name at the top, split into two rows of
	 * name_height, then the display area, then a card strip of height_cards at the bottom.
	 */
	private float height, width, height_name, name_height, name_width, height_cards, height_display;
	private Bitmap lBitmap, wBitmap, sBitmap, nBitmap, rMenu, lMenu;
	public Player player; // card deck for player
	/**
	 * Shinobi of the local player and of the opponent; their init rebuilds the card lists for each
	 * round.
	 */
	private Shinobi cc;
	protected Shinobi oc;
	public Player opponent; // card deck for computer
	public Card lastPlayer; //last card player played
	public Card lastOpponent; //last card opponent played
	private GameThread thread;
	private VelremexHelper sh;
	private GameMultiThread gameThread;
/**
     * Standard constructor to create object
     * @param context
     */
	
    public GameWorld(GameActivity context, String player_c, String opponent_c, Player opponent, boolean online, String gameid){
        // Builds both sides from the two shinobi names, lays out the screen, loads images and
        // deals; the drawing thread is created here but started in surfaceCreated.
        super(context);
		this.context = context;
		this.gameid = gameid;
        this.online = online;

	    // adding the callback (this) to the surface holder
    	getHolder().addCallback(this);
        sound = new SoundManager(context);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(displaymetrics);
        REL_SWIPE_MIN_DISTANCE = (int)(SWIPE_MIN_DISTANCE * displaymetrics.densityDpi / 160.0f);
    	height = displaymetrics.heightPixels;
    	width = displaymetrics.widthPixels;
    	height_name = (float)(0.09 * height);
    	name_height = height_name/2; 
    	name_width = (float)(0.66*width/2);
    	height_cards = (float)(0.12*height);
    	// On an 800-pixel-tall screen this gives a 72-pixel name bar, a 96-pixel card strip and
    	// 632 pixels for the display area.
    	height_display = height-(height_name + height_cards);
    	lBitmap = ImageUtil.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lose), width, height, true);
    	wBitmap = ImageUtil.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.victory), width, height, true);
    	sBitmap = ImageUtil.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sent), 10, 10, true);
    	nBitmap = ImageUtil.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.not_sent), 10, 10, true);
    	rMenu = BitmapFactory.decodeResource(getResources(), R.drawable.menu_cont);
    	lMenu = BitmapFactory.decodeResource(getResources(), R.drawable.menu_quit);
    	// The local player is the profile kept in Settings; its level later sets the prize.
    	player = Settings.getPlayer(context);
        cc = Assets.getShinobi(player_c);
        oc = Assets.getShinobi(opponent_c);
        player.setChakara(cc.getChakara());
        player.setHealth(cc.getHealth());
        player.card = new Vector<Card>();
        // Each game and round deals freshly built cards, so a condition lifted in an earlier one
        // holds again, and an opponent of the same shinobi gets cards of his own.
        cc.cards.clear();
        cc.init();
        player.card.addAll(cc.cards);
        player.loadCards(cc.getFirstName(), context);
        oc.cards.clear();
        oc.init();
        
        // Online, the passed opponent object is kept and handed the opponent shinobi's freshly
        // built cards. Offline, or when no opponent is passed, a computer GamePlayer is made and
        // given the cards through addCards.
        if(online && opponent != null) {
	        this.opponent = opponent;
	        this.opponent.card = new Vector<Card>();
	        this.opponent.card.addAll(oc.cards);
        } else {
        	this.opponent = new GamePlayer(player, this);
        	((GamePlayer)this.opponent).addCards(oc);
        }
        this.opponent.setChakara(oc.getChakara());
        this.opponent.setHealth(oc.getHealth());
        // A zetsu-named opponent loads its card images from one asset picture rather than from the
        // per-name set.
        if(oc.getName().contains("zetsu")) {
        	this.opponent.loadCards(ImageUtil.getAssetImage("cards/"+ oc.getFirstName() + ".png", context));
        } else {        
        	this.opponent.loadCards(oc.getFirstName(), context);
        }
        // Start cards showing each shinobi's portrait fill the last-played slots before any card
        // is played; a cancel card looks at these slots.
        lastPlayer = new Card("start", 0, 0);
        lastOpponent = new Card("start", 0, 0);
        lastPlayer.setBitmap(ImageUtil.getAssetImage("cards/"+ cc.getFirstName() + ".png", context));
        lastOpponent.setBitmap(ImageUtil.getAssetImage("cards/"+ oc.getFirstName() + ".png", context));
        // If the opponent moves first offline, gamePlay starts here. Its thread checks the state
        // after 2 seconds, before the 3-second thread below has set Running, so it returns; the
        // second deal then starts the real move.
        deal();
        
        thread = new GameThread(getHolder(), this);
        if(online) {
        	sh = new VelremexHelper(context);
	        gameThread = new GameMultiThread(this, context);
	        gameThread.setRunning(true);
	        gameThread.start();        
        } 
        // After the 3-second round banner, this switches to Running and deals again; if the state
        // has left Continue in the meantime, nothing happens.
        new Thread(){
        	public void run(){
        		try{
        			Thread.sleep(3000);
        			if(state == GameState.Continue) {
    	        		state = GameState.Running;
    	        		deal();
        			}
        		}catch(Exception e){}
        	}
        }.start();
        setFocusable(true); // make sure we get key events
    }

    /**
     * Resets both sides for the next round; updateTurn calls it on a background thread. It frees
     * card images, rebuilds both hands, restores health and chakra, and clears cancel, amaterasu,
     * nextDamage and attackAdd. Scores and the round number are kept. Online, the opponent object
     * is reused with new cards; offline, a new GamePlayer replaces it.
     */
    void restart() {
        cancel = false;
        amaterasu = 0;
        player.release();
        opponent.release();
        player.card.clear();
        opponent.card.clear();
    	Runtime.getRuntime().gc();
    	player.nextDamage=0;
        player.attackAdd = 0;
        player.setChakara(cc.getChakara());
        player.setHealth(cc.getHealth());
        cc.cards.clear();
        cc.init();
        player.card.addAll(cc.cards);
        player.loadCards(cc.getFirstName(), context); 
        oc.cards.clear();
        oc.init();
        if(online) {
	        opponent.card.addAll(oc.cards);
        } else {
        	opponent = new GamePlayer(player, this);
        	((GamePlayer)opponent).addCards(oc);
        }
        opponent.nextDamage=0;
        opponent.attackAdd = 0;
        opponent.setChakara(oc.getChakara());
        opponent.setHealth(oc.getHealth());
        if(oc.getName().contains("zetsu")) {
        	opponent.loadCards(ImageUtil.getAssetImage("cards/"+ oc.getFirstName() + ".png", context));
        } else {        
        	opponent.loadCards(oc.getFirstName(), context);
        }
        lastPlayer = new Card("start", 0, 0);
        lastOpponent = new Card("start", 0, 0);
        lastPlayer.setBitmap(ImageUtil.getAssetImage("cards/"+ cc.getFirstName() + ".png", context));
        lastOpponent.setBitmap(ImageUtil.getAssetImage("cards/"+ oc.getFirstName() + ".png", context));
        deal();
        Runtime.getRuntime().gc();
    }
    public void deal() {
    	// The local player moves first unless the opponent has less health. When health is equal
    	// online, the opponent starts if its codename matches context.first. In the default case
    	// only the local player's flag is set. Example: 400 health against 500 lets the side with
    	// 400 open.
    	player.setMyTurn(true);
    	if(opponent.getHealth() < player.getHealth()) {
    		player.setMyTurn(false);
    		opponent.setMyTurn(true);
    	} else
    		if(!online || context.first == null || opponent.getHealth() != player.getHealth()) {
    			;
    		} else if(opponent.getCodename().equals(context.first)) {
    			opponent.setMyTurn(true);
        		player.setMyTurn(false);    		
    		}
	     // Offline, an opening move by the computer is started here.
	     if(!online && opponent.isMyturn()){
	     	gamePlay();
	     }
    }

     /**
      * Only flags the drawing thread as running; it does not start it.
      */
     public void resume() {
         thread.setRunning(true);
    }

    /**
     * Stops the drawing thread and waits for it, retrying the join until it returns without an
     * exception such as an interruption.
     */
    public void pause() {
         boolean retry = true;
         while(retry) {
             try {
                 // next we try to end the thread
                 // we don't want to interrupt
                 // the thread in the middle of something
                 // it might mess up drawing to the screen
                 thread.setRunning(false);
                 thread.join();
                 retry = false;
             } catch (Exception e) {
                 // we will try it again and again...
             }
         }
    }

    @Override
     public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
     public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can't be started twice, so once the drawing thread has ended after
        // surfaceDestroyed, a new GameThread is made when the surface returns.
        if(thread.getState()==Thread.State.TERMINATED){
            thread = new GameThread(getHolder(), this);
            thread.setRunning(true);
            thread.start();
        } else {
	        thread.setRunning(true);
	        thread.start();
        }
     }

    @Override
     public void surfaceDestroyed(SurfaceHolder holder) {
        // tell the thread to shut down and wait for it to finish
        // this is a clean shutdown
        boolean retry = true;
         while (retry) {
             try {
                 thread.setRunning(false);
                 thread.join();
                 retry = false;
             } catch (Exception e) {
                 // try again shutting down the thread
             }
         }
     }

    /**
     * Ends the round for p when its health is at or below l, unless p holds a CANCEL card; in that
     * case the cancel flag is set and the next play must be a cancel card. A zetsu opponent is
     * never ended this way. Example: health 40, l 50 and no cancel card set health to 0, and
     * updateTurn then closes the round.
     */
    public void killIf(Player p, int l) {		
        if(p.equals(opponent)) {
            if(oc.getName().contains("zetsu")) {
                return;
            }
        }
        if(p.getHealth()>l)
            	return;
		boolean kill = true;
		// Any single CANCEL card in the hand is enough to prevent the kill.
		for(int i=0; i<p.card.size(); i++) {
			Card c = p.card.elementAt(i);
			if(c.getType()==Card.CANCEL) {
				kill =  false;
			}
		}
		if(kill) {
			p.setHealth(0);
			updateTurn();
		} else {
			cancel = true;
		}

	}

	/**
	 * Plays c for the side player against opponent. The parameters hide the fields, so this.player
	 * is always the local user while player may be either side. A pending cancel demands a CANCEL
	 * card, a condition card is refused with its reason, and any other play needs that side's turn
	 * and enough chakra.
	 */
	void playCard(Card c, Player player, Player opponent) {
		// Online, the local player can't play without a connection, because the move must be sent.
		if(online && this.player.isMyturn() && !Utils.hasConnection(context)) {
			Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		} else if(cancel) {
            // Under a pending cancel, the card is paid for and applied without the turn and chakra
            // checks of a normal play; its cancel field points at the other side's last card.
            if (c.getType()==Card.CANCEL) {
    			sound.play();
            	if(this.player.isMyturn()) {
                	c.cancel = lastOpponent;
            		player.setChakara(player.getChakara()-c.getChakara());
                	opponent.setHealth(opponent.getHealth()-c.getDamage());
                    c.specialMove(player, opponent, this);
            	} else {
                	c.cancel = lastPlayer;
            		player.setChakara(player.getChakara()-c.getChakara());
                	opponent.setHealth(opponent.getHealth()-c.getDamage());
                	c.specialMove(player, opponent, this);
            	}
            	player.removeCard(c);
				// Online, the local side's turn is passed only after Send succeeds; a play by the
				// remote side passes it here.
				if(!online || !this.player.isMyturn())
					updateTurn();
            	if(player.equals(this.player)) {
            		lastPlayer = c;
            		if(online) {
    					player.setMyTurn(false); 
    	            	Send task = new Send(c, 0);
    	            	task.start();
            		} else {
	            		if(state == GameState.Running)
			    			gamePlay();
            		}
            	} else {
            		lastOpponent = c;
            		if(!this.player.isMyturn() && !online) {
			    		if(state == GameState.Running) {
			    			gamePlay();
			    		}
    				}
            	}
            	cancel = false;
            } else {
                sound.beep();
            	Toast.makeText(context, context.getString(R.string.must_cancel), Toast.LENGTH_SHORT).show();
            }
		} else if (c.isCondition()) {
			sound.beep();
            Toast.makeText(context, c.cond_reason, Toast.LENGTH_SHORT).show();
		} else if (c!=null && player.isMyturn() && !c.isCondition() && player.getChakara()>=c.getChakara()) {
            sound.play();
            c.setDamage(c.base); // a bonus or penalty counts for this play only
            // The target's nextDamage is added to this card once and then cleared, and a negative
            // total is raised to 0 before attackAdd is added. Example: base 30 with nextDamage -40
            // gives -10, raised to 0, and attackAdd 10 then makes 10.
            if(opponent.nextDamage!=0) {
                c.setDamage(c.getDamage()+opponent.nextDamage);
                opponent.nextDamage = 0;
                if(c.getDamage()<0)
                    c.setDamage(0);
            }
            
            // attackAdd is not cleared after use; restart resets it.
            if(player.attackAdd > 0) {
                c.setDamage(c.getDamage()+player.attackAdd);
            }
            previousDamage = c.getDamage();
    		player.setChakara(player.getChakara()-c.getChakara());
            opponent.setHealth(opponent.getHealth()-c.getDamage());
        	// Non-cancel cards run their specialMove; a cancel card instead tries to undo the
        	// other side's last card.
        	if(c.getType()!=Card.CANCEL) {
        		c.specialMove(player, opponent, this);
                } else {        
        		if (c.getType()==Card.CANCEL) {
        			if(player.equals(this.player)) {
        				// A cancel reverses the other side's last card when the cancel is izanagi,
        				// when that card was an ATTACK and the cancel is not thunder2, or when the
        				// cancel is tskyomi and the last card was not a MODE card. Reversing
        				// returns the health that card took. Example: tskyomi after a MODE card
        				// only shows cant_cancel.
        				boolean canReverse = (lastOpponent.getType() == Card.ATTACK) & (!c.getName().equals("thunder2"));
        				boolean izanagi = (c.getName().equals("izanagi")) | canReverse;
        				boolean tskyomi = (c.getName().equals("tskyomi")) & lastOpponent.getType()!=Card.MODE;
        				if (((!c.getName().equals("thunder2")) & tskyomi )|izanagi) {
                        	this.player.setHealth(this.player.getHealth()+lastOpponent.getDamage());
                        	// reverse is given the side that played the undone card first, as in
                        	// Send's undo.
                        	lastOpponent.reverse(opponent, player, this);
    					}else
                    		Toast.makeText(context, context.getString(R.string.cant_cancel), Toast.LENGTH_SHORT).show();
        				
        			} else {
        				// The same rules, with the sides swapped, for a cancel played by the
        				// remote or computer side.
        				boolean canReverse = (lastPlayer.getType() == Card.ATTACK) & (!c.getName().equals("thunder2"));
        				boolean izanagi = (c.getName().equals("izanagi")) | canReverse;
        				boolean tskyomi = (c.getName().equals("tskyomi")) & lastPlayer.getType()!=Card.MODE;
        				if (((!c.getName().equals("thunder2")) & tskyomi )|izanagi) {
                        	this.opponent.setHealth(this.opponent.getHealth()+lastPlayer.getDamage());
                        	lastPlayer.reverse(opponent, player, this);
                		}else
                			// the computer's move thread and the poll thread have no Looper, so the toast is shown from the UI thread
                			post(new Runnable() {
                				public void run() {
                    				Toast.makeText(context, context.getString(R.string.cant_cancel), Toast.LENGTH_SHORT).show();
                				}
                			});
        			}
        		}
        	} if(c.getType()!=Card.ATTACK ||c.getName().equals("kumai")|| c.getName().equals("thunder2") || c.getName().equals("tail"))
            	player.removeCard(c);
			if(!online || !this.player.isMyturn())
				updateTurn();
	    	if(player.equals(this.player)) {
	    		lastPlayer = c;
	    		if(online) {
					player.setMyTurn(false); 
	            	Send task = new Send(c, 0);
	            	task.start();
	    		} else {
		    		if(state == GameState.Running)
		    			gamePlay();
	    		}
	    	} else {
	    		lastOpponent = c;
	    		// After a computer play offline, the computer moves again only if updateTurn left
	    		// the turn with it, which happens when the local player can't play.
	    		if(!this.player.isMyturn() && !online) {
		    		if(state == GameState.Running) {
		    			gamePlay();
		    		}
	    		}
	    	}
		}
	}
	/**
	 * Makes the computer's move on a new thread after a 2-second pause; if the state is not
	 * Running by then, nothing is played. The opponent must be a GamePlayer, which it is only
	 * offline. A null choice against the local player's last card is a pass, and updateTurn moves
	 * on.
	 */
	public void gamePlay() {
		new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
            		if(state != GameState.Running)
            			return;
                } catch(Exception e){}
                Card c = ((GamePlayer)opponent).playCard(lastPlayer);
                if (c!=null) {
                	playCard(c, opponent, player);
                } else {
                    updateTurn();                    
                }
            }
        }.start();

	}

	/**
	 * Closes the round when needed and passes the turn, but only while Running; the reward check
	 * and the selection fix-up after it run on every call.
	 */
	void updateTurn() {	
			if(state == GameState.Running) {
		// A round ends when both sides are out of chakra, either side's health is 0 or less, or
		// neither side can play.
		boolean finished =  ((player.getChakara() <= 0) &	(opponent.getChakara()<=0))
			| ((player.getHealth() <= 0) |(opponent.getHealth() <= 0));

		if((!player.canPlay()&  	!opponent.canPlay()) | finished) {
            // The side with strictly higher health wins the round, and a tie goes to the opponent.
            // The first side to two round wins ends the match; for example, 2-1 for the local
            // player sets GameOver with win.
            if(player.getHealth() > opponent.getHealth())
                pScore++;
            else
                oScore++;
			if(pScore >= 2 | oScore >= 2) {
                state = GameState.GameOver;
                if(pScore > oScore) {
                	sound.win();
                	win = true;
                } else {
                	sound.lose();
                }
            } else {
                // Otherwise, the Continue banner shows while a background thread rebuilds both
                // sides. After a further 500 ms, play resumes if nothing has changed the state.
                round++;
                state = GameState.Continue;
                new Thread(){
                	public void run(){
                        try{
                        	restart();
            			Thread.sleep(500);
                        	if(state == GameState.Continue) {
           	                 	state = GameState.Running;
                        	}
                            }catch(Exception e){}
                	}
                }.start();
            }
		}
		if(state == GameState.Running) {
			// While amaterasu counts down, each turn change costs 80 health: the opponent's if the
			// local shinobi is sasuke, otherwise the local player's.
			if(amaterasu > 0) {
				amaterasu--;
				if(cc.getFirstName().equals("sasuke"))
					opponent.setHealth(opponent.getHealth()-80);
				else
					player.setHealth(player.getHealth()-80);						
			}
			// The turn goes to the opponent when the local player holds it and the opponent can
			// play; otherwise, the local player gets it if able. If neither can move, the flags
			// stay as they are.
			if(player.isMyturn()&opponent.canPlay()) {
	            opponent.setMyTurn(true);
	            player.setMyTurn(false);
			} else if(player.canPlay()) {
	            opponent.setMyTurn(false);
	            player.setMyTurn(true);
			}
		}}
		// A won game pays (level + 1) times 10 online or times 5 offline, so level 2 earns 30 or
		// 15. Online, the win is also reported, and saveStat records it only once.
		if(state == GameState.GameOver && win) {
			if(online) {
				prize = (Settings.getPlayer(context).getLevel()+1)*10;
				Send task = new Send(null, 3);
				task.start();
			}else {
				prize = (Settings.getPlayer(context).getLevel()+1)*5;
			}
			saveStat();
		}
    	// Keeps the selection inside the hand after a card is removed; with 3 cards and mid 3, mid
    	// becomes 2.
    	if(mid>=player.card.size())
    		mid--;
	}

	/**
	 * Frees both hands' images and tells the drawing and online threads to stop, without waiting
	 * for them.
	 */
	void cleanUp() {
        player.release();
        opponent.release();
		thread.setRunning(false);
		if(gameThread!=null) gameThread.setRunning(false);
		Runtime.getRuntime().gc();
	}
	/**
	 * Coin reward for a won game, set by updateTurn or, in a tournament, by the server.
	 */
	int prize;
	/**
	 * True once the tournament continue request has gone out; a failed Send clears it so next can
	 * try again.
	 */
	private boolean cont;
    /**
     * Round wins of each side in the current match.
     */
    private int oScore;
    private int pScore;
    public int previousDamage;

    boolean win;

	/**
	 * Makes saveStat record the game only once.
	 */
	private boolean updated;

	/**
	 * The first tap on the selected card locks it, drawn with a red frame, and a second tap plays
	 * it; a swipe unlocks it.
	 */
	private boolean locked;

	/**
	 * Acts only on releases, compared with the last touch-down. Tapping the right half of the name
	 * bar's top row calls showDialog with the opponent's codename. Below the bar, a swipe moves
	 * the selection and two taps play a card; on the game-over screen, the bottom corners are the
	 * quit and continue buttons.
	 */
	public synchronized boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
        	if(event.getX()>width/2 && event.getY()<name_height) {
        		context.showDialog(opponent.getCodename());
        	} else if(event.getY()>(height_name+height_cards) && state==GameState.Running) {
	            if(initialX > 0 | initialY >0) {
	                float deltaX = event.getX() - initialX;
	                float deltaY = event.getY() - initialY;
					boolean horizontal = Math.abs(deltaX) > Math.abs(deltaY);
					if (horizontal & (Math.abs(deltaX) > REL_SWIPE_MIN_DISTANCE)) {
						// A swipe right moves the selection one card left, and a swipe left moves
						// it one card right, within the hand.
						if (deltaX > 0) {
							if(mid > 0) {
								mid--;
	 							sound.move();
							}
						} else {
							if(mid < player.card.size()-1) {
								mid++;
	 							sound.move();
							}
						}
						
						locked = false;
					} else if(event.getY()>(height_name+height_display)) {
		    			float size = height_cards-8;
		    			float x = (width-size)/2;
		            	if(event.getX()>x && event.getX()<(x+size))
							if(locked && player.isMyturn()) {
								playCard(player.getCard(mid), player, opponent);
							} else {
								locked = true;
							}
					}  else if(locked && player.isMyturn()) {
						playCard(player.getCard(mid), player, opponent);
					} else {
						locked = true;
					}
	            }
				initialX =0;
				initialY = 0;
        	} else {
        		// On the result screen, the bottom-left corner quits and the bottom-right corner
        		// calls next.
        		if(state==GameState.GameOver) {
        			if(event.getY()>height-rMenu.getHeight()) {
	            		if(event.getX() < (lMenu.getWidth()+2))
	            			quit();
	            		else if  (event.getX() > (width-(rMenu.getWidth()+2)))
	            			next();
        			}
        		}
        	}        	
        } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
        	initialX = event.getX();
        	initialY = event.getY();
        }
        return true;
      }

	/**
	 * Leaves the result screen. In an online tournament game, whose id ends in "tt", the first
	 * press sends the continue request, and Send then shows the prize or opens the waiting screen.
	 * Otherwise, the activity closes and the fight menu opens, with the game id and online flag
	 * when online.
	 */
	public void next() {    	
		if(online) {
			if(gameid.endsWith("tt") && !cont) {
				Send task = new Send(null, 2);
            	task.start();
	    	} else {
		    	context.finish();
	    		Intent i = new Intent(context, FightMenuActivity.class);
	    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		i.putExtra("gameid", gameid);
	    		i.putExtra("online", true);
	    		context.startActivity(i);
	    	}
		} else {
			context.finish();
    		context.startActivity(new Intent(context, FightMenuActivity.class));
		}
	}

	/**
	 * Sends one request on its own thread: mode 0 a played card, 1 quitting, 2 continuing a
	 * tournament, 3 a win. Case 2 has no break, so after the continue call it also sends the win
	 * message and reads that reply.
	 */
	class Send extends Thread{
		private Card card;
		private int mode=0;
        boolean go = true;

		Send(Card card, int mode) {
			this.card = card;
			this.mode = mode;
		}
        public void run() {
        	// Each mode gets three attempts; a null reply, a reply without "resp" or one whose resp
        	// is not yes throws, and the third failure ends the loop with count at 0.
        	int count = 3;
        	while(go) {
        		count--;
        		String s = null;
        		try {
        			switch(mode) {
        				case 0:
                    		sent = 0;
                			s = sh.gameSend(gameid, MSGTYPE, cc.getFirstName(), card.getName());
        					break;
        				case 1:
        					s = sh.gameQuit(gameid);
        					break;
        				case 2:
        					sh.gameContinue(gameid, "continue-tourna");
        					cont = true;
        				case 3:
        					s = sh.gameSend(gameid, "win", null, null);
        					break;
        			}
                	if(s == null) {
                		throw new Exception("");
                	}
                	// An expired session ends the loop with no retry and no undo.
                	if(s.startsWith("session has expired")) {
                		go = false;
                	} else if(s.contains("yes")) {
                		go = false;
        				if(mode==0) {
                			sent = 1;
            				player.setMyTurn(true);
                			updateTurn();
        				}
                	} else {
                		// Any other reply must be JSON with a resp field; without one, or with
                		// resp other than yes, the attempt counts as failed.
                		if(s.indexOf("resp")==-1)
                			throw new Exception();
							JSONObject msg = new JSONObject(s);
                        	if("yes".equals(msg.getString("resp"))) {
            					go = false;
            					// For a tournament continue, the server's round decides: -1 ends
            					// the tournament with the server's prize on the win screen, and
            					// any other value closes this game and opens WaitActivity2 for
            					// that round.
            					if(mode==2 && gameid.endsWith("tt")) {
            						int r = msg.getInt("round");
            						if(r == -1) {
            							prize = msg.getInt("prize");
            							win = true;
            							state = GameState.GameOver;
            						} else {
		    		    		    	context.finish();
		    		    		    	Intent i = new Intent(context, WaitActivity2.class);
		    		    		    	i.putExtra("gameid", s);
		    		    		    	i.putExtra("mode", 1);
		    		    		    	i.putExtra("round", r);
		    		    		    	context.startActivity(i);
            						}
            					}
                        	} else throw new Exception();

	                	}
        			} catch (Exception e) {
        				cont = false;
            			if(count==0) {
                    		go = false;
                    		// out of attempts: mark as not sent and undo the card
                    		sent = 2;
                    		// The undo returns the damage and chakra and reverses the card's
                    		// effect. It puts the card back under the same rule playCard used to
                    		// remove it, then gives the local player the turn again.
                    		if(card!=null && !card.getName().equals("win")) {
            					opponent.setHealth(opponent.getHealth()+card.getDamage());
                            	player.setChakara(player.getChakara()+card.getChakara());
                            	card.reverse(player, opponent, GameWorld.this);
                            	if((card.getType()!=Card.ATTACK)| 
            									(card.getName().equals("kumai")) | (card.getName().equals("tail")) | (card.getName().equals("thunder2")))
                            		player.addCard(card);
           	            		player.setMyTurn(true);
                    		}
            			}
        			}
        		}
        	}

        }

    	/**
    	 * Clears the screen to black and draws the screen for the current state; any exception
    	 * drops the frame.
    	 */
    	@Override
    	public void onDraw(Canvas canvas) {
	try {
    	Paint paint = new Paint(); 
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(Color.BLACK);
	    canvas.drawRect(0, 0, width, height, paint);
    	switch(state) {
	    	case Running:
	    		drawRunning(canvas);
				
	    		break;
	    	case Paused:
	    	drawRunning(canvas);
	    		break;
	    	case GameOver:
	    		drawGameOver(canvas);
				
	    		break;
	    	case Continue:
	    		drawContinue(canvas);
				
	    		break;
    	}
	}catch(Exception e) {			
		return;			
	}
		}
    	/**
    	 * Shows ROUND n in red outline text and, from the second round on, the score as local -
    	 * opponent, centered horizontally with heights derived from width/2.
    	 */
    	private void drawContinue(Canvas canvas) {
	    	Paint paint = new Paint();
	    	paint.setColor(Color.BLACK);
	    	canvas.drawRect(0, 0, width, height_name, paint);
	    	paint.setColor(Color.RED);
        	paint.setStyle(Paint.Style.STROKE);
        	paint.setStrokeWidth(3);
        	paint.setTypeface(Assets.tf);
        	paint.setTextSize(name_height+10);
        	String s = "ROUND " + round;
	    	canvas.drawText(s, (width-paint.measureText(s))/2, (width/2)+30, paint);
        	paint.setTextSize(name_height+5);
	    	if(round > 1) {
	        	s = pScore + " - " + oScore;
		    	canvas.drawText(s, (width-paint.measureText(s))/2, (width/2)+70, paint);
        	}
		}
        
        
        /**
         * Shows the defeat or victory picture. On a win, it adds a reward line with the prize in
         * yellow, centered as if the text were "REWARD: 00kk". The quit button is drawn bottom
         * left and the continue button bottom right, matching the touch areas.
         */
        private void drawGameOver(Canvas canvas) {
	    	Paint paint = new Paint();
	    	paint.setColor(Color.WHITE);
    		if(!win) {
				canvas.drawBitmap(lBitmap, 0, 0, null);
            	paint.setStyle(Paint.Style.STROKE);
            	paint.setStrokeWidth(2);
    		}  else {
    			canvas.drawBitmap(wBitmap, 0, 0, null);
            	paint.setStyle(Paint.Style.STROKE);
            	paint.setStrokeWidth(3);
            	paint.setTypeface(Assets.tf);
            	paint.setTextSize(name_height+5);
            	paint.setStyle(Paint.Style.FILL);
            	paint.setColor(Color.LTGRAY);
            	String s = "REWARD: " + "00kk";
		    	canvas.drawText("REWARD: ", (width-paint.measureText(s))/2, (width/2)+30, paint);
		    	paint.setColor(Color.YELLOW);
		    	canvas.drawText(prize + "KK", (width-paint.measureText(s))/2+paint.measureText("REWARD: "), (width/2)+30, paint);

    		}
        	canvas.drawBitmap(lMenu, 2, height-(lMenu.getHeight()+2), null);
        	canvas.drawBitmap(rMenu, width-(rMenu.getWidth()+2), height-(lMenu.getHeight()+2), null);
		}


        private void drawRunning(Canvas canvas) {
	    	Paint paint = new Paint(); 
	    	paint.setStyle(Paint.Style.FILL);
	    	paint.setColor(Color.BLACK);
	    	canvas.drawRect(0, 0, width, height_name, paint);
	    	paint.setColor(Color.WHITE);
           	paint.setStyle(Paint.Style.STROKE);
           	paint.setStrokeWidth(2);
	    	paint.setColor(Color.RED);
	    	// A horizontal line splits the bar into two rows, and a center line splits it into the
	    	// local half on the left and the opponent's half on the right. The lines at name_width
	    	// and width - name_width separate the names from the numbers.
	    	canvas.drawRect(0, 0, width, height_name, paint);
	    	canvas.drawLine(0, name_height, width, name_height, paint);
	    	canvas.drawLine(width/2, 0, width/2, height_name, paint);
		    paint.setStrokeWidth(1);
		    canvas.drawLine(name_width, 0, name_width, height_name, paint);
		    canvas.drawLine(width-name_width, 0, width-name_width, height_name, paint);
	    	paint.setStyle(Paint.Style.STROKE);
	    	paint.setStrokeWidth(2);
	    	paint.setColor(Color.WHITE);
		    // The selected card sits in a square of height_cards - 8, centered in the strip.
		    float size = height_cards-8;
			float x = (width-size)/2;
			float y = height_name + height_display + (height_cards-size)/2;
	    	if(locked) {
		    	paint.setColor(Color.RED);	    		
	    	}
			drawSquare(canvas, paint, x, y, size);
			Card c = player.getCard(mid);
			Bitmap b = ImageUtil.getResizedBitmap(c.getBitmap(), size-2, size-2, false);
			if(b!=null) {
				canvas.drawBitmap(b, 1+x, 1+y, null);
			}
			// The last cards of the local player and the opponent are shown as thumbnails at the
			// top left and top right of the display area.
			b = ImageUtil.getResizedBitmap(lastPlayer.getBitmap(), size-2, size-2, false);
			if(b!=null) {
				canvas.drawBitmap(b, 2, height_name+5, null);
			}
			b = ImageUtil.getResizedBitmap(lastOpponent.getBitmap(), size-2, size-2, false);
			if(b!=null) {
				canvas.drawBitmap(b, width-(size+4), height_name+5, null);
			}
			// The preview of the selected card takes 70 percent of the display area's height and
			// the full width minus 20 pixels.
			float h = (float) (0.7*height_display);
			b = ImageUtil.getResizedBitmap(c.getBitmap(), width-20, h, false);
			if(b!=null) {
				canvas.drawBitmap(b, 10, height_name + (height_display-h)/2 + (height_display-h)/2/2, null);
			}
		    paint.setColor(Color.WHITE);
			float margin = 2;
			paint.setColor(Color.WHITE);
		    // Cards before the selection are drawn smaller, at height_cards - 16, starting one big
		    // square's width left of the center square and stepping left by the card size plus 2
		    // pixels.
		    x = x-size;
		    y= y + 4;
			size = height_cards-16;
			int i;
			for(i = mid-1; i >= 0; i--) {
				drawSquare(canvas, paint, x, y, size);
				c = player.getCard(i);
				if(!c.getBitmap().isRecycled())				b = ImageUtil.getResizedBitmap(c.getBitmap(), size-2, size-2, false);
				if(b!=null) {
					canvas.drawBitmap(b, 1+x, 1+y, null);
				}
				x = x - margin - size;
			}   
			size = height_cards-8;
		    // Cards after the selection start just right of the center square, plus the margin.
		    x = (width-size)/2 + size + margin;
			size = height_cards-16;
			for(i = mid+1; i < player.card.size(); i++) {
				drawSquare(canvas, paint, x, y, size);
				c = player.getCard(i);
				if(!c.getBitmap().isRecycled())
        			b = ImageUtil.getResizedBitmap(c.getBitmap(), size-2, size-2, false);
				if(b!=null) {
					canvas.drawBitmap(b, x-1, y-1, null);
				}
				x = x + margin + size;
			}
			if(b!=null) {
				b.recycle();
			}
	    	paint.setTypeface(Assets.tf);
        	paint.setTextSize(name_height-4);
        	paint.setStyle(Paint.Style.FILL);
        	paint.setColor(Color.RED);
	    	String s = Utils.ellipse(player.getScreenName(), name_width, paint);
			canvas.drawText(s, 2, 2+paint.getTextSize(), paint);
	    	s = Utils.ellipse(cc.getFirstName().toUpperCase(), name_width, paint);
			canvas.drawText(s, 2, 4+(height_name/2)+paint.getTextSize(), paint);
	    	s = Utils.ellipse(opponent.getScreenName(), name_width, paint);
			canvas.drawText(s, width-paint.measureText(s), 2+paint.getTextSize(), paint);
	    	s = Utils.ellipse(oc.getFirstName().toUpperCase(), name_width, paint);
			canvas.drawText(s, width-paint.measureText(s), 4+(height_name/2)+paint.getTextSize(), paint);
			// The numbers column of each half is width/2 - name_width wide, with chakra in cyan on
			// top and health in red below; at width 480 that is 240 - 158.4 = 81.6 pixels.
			h = width/2-name_width;
			canvas.drawText(String.valueOf(player.getHealth()), 
					name_width+ (h-paint.measureText(String.valueOf(player.getHealth())))/2, 2+height_name/2+paint.getTextSize(), paint);
			canvas.drawText(String.valueOf(opponent.getHealth()), 
					width/2+(h-paint.measureText(String.valueOf(opponent.getHealth())))/2, 2+height_name/2+paint.getTextSize(), paint);
			paint.setColor(Color.CYAN);
			canvas.drawText(String.valueOf(player.getChakara()), 
					name_width+ (h-paint.measureText(String.valueOf(player.getChakara())))/2, 2+paint.getTextSize(), paint);
			canvas.drawText(String.valueOf(opponent.getChakara()), 
					width/2+(h-paint.measureText(String.valueOf(opponent.getChakara())))/2, 2+paint.getTextSize(), paint);
	    	paint.setTextSize(name_height-2);
        	paint.setStyle(Paint.Style.FILL);
        	paint.setColor(Color.LTGRAY);
		if(player.isMyturn()) {
			canvas.drawText(context.getString(R.string.your_turn), (width-paint.measureText("YOUR TURN"))
							/2, height_name+paint.getTextSize()+5, paint);
		} else {
			canvas.drawText(context.getString(R.string.opp_turn), (width-paint.measureText("OPPONENT\'S TURN"))
							/2, height_name+paint.getTextSize()+5, paint);
				
			}
	    	if(online) {
	    		//draw sent/not_sent
		    	if(sent == 1) {
		    		canvas.drawBitmap(sBitmap, 2+(size-2-10)/2, height_name+5+size-2, null);
		    	} else if(sent == 2) {
		    		canvas.drawBitmap(nBitmap, 2+(size-2-10)/2, height_name+5+size-2, null);
		    	}
	    	}
		}
        
           	/**
           	 * Outlines a square whose top-left corner is x, y, using four lines in paint's color
           	 * and width.
           	 */
           	void drawSquare(Canvas canvas, Paint paint, float x, float y, float size) {
        	canvas.drawLine(x, y, x, y+size, paint);
        	canvas.drawLine(x, y, x+size, y, paint);
        	canvas.drawLine(x+size, y, x+size, y+size, paint);
        	canvas.drawLine(x, y+size, x+size, y+size, paint);
		}
        
		/**
		 * Records a finished game once. It adds 2 online plays or 1 offline play, plus one to the
		 * total; on a win, it adds a point to the stat and the player score and posts a high-score
		 * update. The prize goes into the stat and the saved coins. If p reports a higher level
		 * after the score change, 50 extra coins are added and a dialog is shown.
		 */
		private void saveStat() {
			if(state==GameState.GameOver) {
				if(updated)
					return;
				updated = true;
				Stat stat;
				Player p = Settings.getPlayer(context);
				int level = p.getLevel();
				stat = Settings.getStat(context);
				if(online)
					stat.setTotalOnlinePlay(stat.getTotalOnlinePlay()+2);
				else
					stat.setTotalOfflinePlay(stat.getTotalOfflinePlay()+1);
				if(win) {
					stat.setTotalScore(stat.getTotalScore()+1);
					p.setScore(p.getScore()+1);
		            UpdateRequest request
		            	= new UpdateRequest(UpdateType.HIGHSCORE);
		            request.score = p.getScore();
				    new UpdateStatusTask(context, null, Settings.getPlayer(context)).execute(request);
				}
				stat.setTotalPlay(stat.getTotalPlay()+1);
				stat.setTotalCoins(stat.getTotalCoins()+prize);
				Settings.savePlayer(p, context);
				Settings.saveStat(stat, context);
            	Settings.saveCoins(Settings.getCoins(context)+prize, context);
		        if(level < p.getLevel()) {
	            	Settings.saveCoins(Settings.getCoins(context)+50, context);
	            	// saveStat can run on the computer's move thread or the poll thread, so the dialog is shown from the UI thread
	            	post(new Runnable() {
	            		public void run() {
	            	CustomDialog dialog = new CustomDialog(context, "Upgrade", context.getString(R.string.congratu)
	            			+ Shinobi.getStringLevel(p.getLevel()) + context.getString(R.string.reward), true){
	         	
						public void action() {
							dismiss();
						}
	            	};
	            	dialog.show();
	            		}
	            	});
	            }
		}
	}
        
        /**
         * Asks for confirmation before quitting; the later setCancelable(false) is the one that
         * holds, so only the buttons close the dialog.
         */
        public void youSure() {
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			builder.setTitle("Quit Game");
			builder.setCancelable(false);
			String msg = "Are you sure you want to quit game";
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialogInterface, int i) {
					quit();
				}
			});
	        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			});
	        AlertDialog alert = builder.create();
	        alert.show();
		}

		/**
		 * Online with a connection, reports the quit on a background thread, then stops the
		 * threads, frees the images and closes the activity without waiting for the reply.
		 */
		void quit() {
			if(online && Utils.hasConnection(context))
				new Send(null, 1).start();
			cleanUp();
			context.finish();
		}

}
