/*
 * Builds and holds the game's static character rosters, the selected character, the arcade
 * opponent order and a shared typeface. load clears the rosters, refills them from the in-code
 * definitions in loadShinobis and loadZetsu, merges both into all, and then resolves the selected
 * character by name from all. getShinobi and arrangePlayers give useful results only after load
 * has run. Each character is an anonymous Shinobi subclass whose init fills its cards list with
 * Card objects; many of those cards override specialMove and reverse as a pair that applies and
 * undoes an effect on a Player or the GameWorld. arrangePlayers buckets every character by level,
 * shuffles each bucket, and appends the tiers the player has reached to arcade_players. The two
 * image methods set an ImageView's drawable from a character name.
 */
package com.velremex.naruto.games;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;

import com.velremex.naruto.R;
import com.velremex.util.Settings;
import com.velremex.util.VelremexDB;
import com.velremex.util.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class Assets {
    /**
     * shinobis holds the characters built by loadShinobis, zetsu holds those built by loadZetsu,
     * all is shinobis followed by zetsu for name lookup, and arcade_players is the ordered
     * opponent list. All four are static and shared. load and arrangePlayers clear and refill the
     * same list objects rather than replacing them, so any reference kept elsewhere sees the new
     * contents.
     */
    public static ArrayList<Shinobi> shinobis = new ArrayList<Shinobi>(), zetsu = new ArrayList<Shinobi>(), arcade_players = new ArrayList<Shinobi>(), all = new ArrayList<Shinobi>();
    /**
     * Set by load from the name stored in Settings; it stays null when no entry in all carries
     * that name.
     */
    public static Shinobi shinobi;
    /**
     * Index into arcade_players; within this class only arrangePlayers writes it, resetting it to
     * 0 each time the list is rebuilt.
     */
    public static int current_position;
    /**
     * Null until load runs, then the font read from the asset tempsitc.ttf.
     */
    public static Typeface tf;



    /**
     * The steps must run in this order: clear, build both rosters, merge them into all, pass
     * shinobis to the database helper, then resolve the selected character. Each call creates
     * fresh Shinobi instances, because the loaders construct new anonymous objects every time.
     * arcade_players is left alone here; arrangePlayers rebuilds it.
     */
    public static void load(Context context) {
        VelremexDB sb = VelremexDB.getInstance(context);
        // every main menu loads again: start from empty rosters, not a second copy of each
        shinobis.clear();
        zetsu.clear();
        all.clear();
        Assets.loadShinobis(context);
        loadZetsu(context);
        all.addAll(shinobis);
        all.addAll(zetsu);
        // Only the playable roster in shinobis goes to fetchShinobi; the zetsu entries are not
        // passed.
        sb.fetchShinobi( shinobis);


        // This must follow the addAll calls because getShinobi searches all. A stored name that
        // matches nothing leaves shinobi null.
        shinobi = getShinobi(Settings.getShinobi(context));
        // Typeface.createFromAsset throws a RuntimeException when the asset file cannot be found,
        // so a missing font fails the whole load.
        tf = Typeface.createFromAsset(context.getAssets(), "tempsitc.ttf");
    }

    /**
     * Linear scan of all in insertion order that returns the first entry whose name is exactly
     * equal; compareTo returning 0 means a case-sensitive match. It returns null when nothing
     * matches or all is empty. A null name throws NullPointerException once all has an entry.
     * Because all lists shinobis before zetsu, getShinobi("zetsu2") walks past the seven playable
     * characters before it finds the second zetsu entry.
     */
    public static Shinobi getShinobi(String name) {
        Shinobi c;
        for ( int i=0;i<all.size();i++){
            c = all.get(i);
            if (c.getName().compareTo(name)==0) {
                return c;
            }
        }
        return null;
    }

    /**
     * Builds arcade_players so that opponents come tier by tier in rising level, in random order
     * within each tier. Only tiers up to the player's own level are included.
     */
    public static void arrangePlayers(Context context) {
        // Returning early leaves arcade_players and current_position as the previous call left
        // them, which is the case when load has not run yet.
        if(shinobis.isEmpty()) return;
        // levels: 0 chunin, 2 jounin, 3 ambu, 4 sensei, 5 kage
        Vector<Shinobi> chunin = new Vector<Shinobi>(),jounin=new Vector<Shinobi>(), ambu=new Vector<Shinobi>(), sensei = new Vector<Shinobi>(), kage = new Vector<Shinobi>();
        // A level that matches none of the five constants falls through the switch, so that
        // character never enters arcade_players.
        for(Shinobi c : shinobis) {
            switch (c.getLevel()) {
                case Shinobi.CHUNIN: chunin.add(c); break;
                case Shinobi.JOUNIN: jounin.add(c); break;
                case Shinobi.ANBU: ambu.add(c); break;
                case Shinobi.SENSEI: sensei.add(c); break;
                case Shinobi.KAGE: kage.add(c); break;
            }
        }
        // zetsu characters go into the same buckets, so they are mixed in with the playable
        // characters of the same level.
        for(Shinobi c : zetsu) {
            switch (c.getLevel()) {
                case Shinobi.CHUNIN: chunin.add(c); break;
                case Shinobi.JOUNIN: jounin.add(c); break;
                case Shinobi.ANBU: ambu.add(c); break;
                case Shinobi.SENSEI: sensei.add(c); break;
                case Shinobi.KAGE: kage.add(c); break;
            }
        }
        // Each bucket is shuffled on its own, which randomizes order inside a tier while the
        // append order below keeps the tiers sorted.
        Utils.shuffle(jounin);
        Utils.shuffle(ambu);
        Utils.shuffle(sensei);
        Utils.shuffle(chunin);
        Utils.shuffle(kage);


        // Clearing first keeps repeated calls from piling up duplicate opponents.
        arcade_players.clear();
        arcade_players.addAll(chunin);
        // The tiers are cumulative, and each >= test relies on the level constants growing with
        // rank. With the roster built in this class, a player at ANBU level gets six opponents:
        // naruto, sasuke, sakura and zetsu1 in random order, then kakashi, then zetsu2. A KAGE
        // player gets all ten, ending with madara and zetsu3 in random order.
        if(Settings.getPlayer(context).getLevel() >= Shinobi.JOUNIN)
            arcade_players.addAll(jounin);
        if(Settings.getPlayer(context).getLevel() >= Shinobi.ANBU)
            arcade_players.addAll(ambu);
        if(Settings.getPlayer(context).getLevel() >= Shinobi.SENSEI)
            arcade_players.addAll(sensei);
        if(Settings.getPlayer(context).getLevel() >= Shinobi.KAGE)
            arcade_players.addAll(kage);

        // A fresh list starts from its first opponent.
        current_position = 0;
    }

    /**
     * Names are compared with the same string resources loadShinobis uses, so the characters built
     * there match even when the text is localized. zetsu names and unknown names leave the image
     * unchanged, and a null s throws NullPointerException.
     */
    public static void displayShinobiImage(String s,ImageView image,Context context){
        if (s.equals(context.getString(R.string.naruto)))
            image.setImageResource(R.drawable.naruto);
        else if (s.equals(context.getString(R.string.sasuke)))
            image.setImageResource(R.drawable.sasuke);
        else if (s.equals(context.getString(R.string.kakashi)))
            image.setImageResource(R.drawable.kakashi);
        else if (s.equals(context.getString(R.string.minato)))
            image.setImageResource(R.drawable.minato);
        else if (s.equals(context.getString(R.string.hashirama)))
            image.setImageResource(R.drawable.hashirama);
        else if (s.equals(context.getString(R.string.madara)))
            image.setImageResource(R.drawable.madara);
        else if (s.equals(context.getString(R.string.sakura)))
            image.setImageResource(R.drawable.sakura);
    }

    /**
     * This follows the same resource comparison as displayShinobiImage and adds the literal names
     * zetsu1, zetsu2 and zetsu3, which match the names given in loadZetsu. An unmatched name
     * leaves the image as it was.
     */
    public static void getShinobiVsImage(String s,ImageView image,Context context){
        if (s.equals(context.getString(R.string.naruto)))
            image.setImageResource(R.drawable.vs_naruto);
        else if (s.equals(context.getString(R.string.sasuke)))
            image.setImageResource(R.drawable.vs_sasuke);
        else if (s.equals(context.getString(R.string.kakashi)))
            image.setImageResource(R.drawable.vs_kakashi);
        else if (s.equals(context.getString(R.string.minato)))
            image.setImageResource(R.drawable.vs_minato);
        else if (s.equals(context.getString(R.string.hashirama)))
            image.setImageResource(R.drawable.vs_hashirama);
        else if (s.equals(context.getString(R.string.madara)))
            image.setImageResource(R.drawable.vs_madara);
        else if (s.equals(context.getString(R.string.sakura)))
            image.setImageResource(R.drawable.vs_sakura);
        else if (s.equals("zetsu1"))
            image.setImageResource(R.drawable.vs_zetsu1);
        else if (s.equals("zetsu2"))
            image.setImageResource(R.drawable.vs_zetsu2);
        else if (s.equals("zetsu3"))
            image.setImageResource(R.drawable.vs_zetsu3);
    }

    // Shinobis
    private static void loadShinobis(Context context) {
        // Naruto
        Shinobi naruto = new Shinobi(context.getString(R.string.naruto),470,550,false,0){
            // Each character's init builds its cards and adds them to the inherited cards list. A
            // card whose methods touch another card must be declared after that card, because an
            // anonymous class can only capture locals that are already declared and effectively
            // final.
            @Override
            public void init(){
                Card ras=new Card("rasengan",250,150){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        // g.killIf receives the opponent and 350; rasenshuriken and tail pass 400
                        // instead.
                        g.killIf(op,350);
                    }
                };ras.setType(Card.ATTACK);cards.add(ras);
                Card ras2=new Card("rasenshuriken",300,300){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        g.killIf(op,400);
                    }
                };ras2.setType(Card.ATTACK);cards.add(ras2);
                // tail is created locked through setCondition(true, message) right after its body,
                // and within this character only nine's specialMove calls setCondition(false,
                // null) on it.
                Card tail=new Card("tail",400,400){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        g.killIf(op,400);
                    }
                };tail.setCondition(true,"Play only after nine tail chakra mode");tail.setType(Card.ATTACK);cards.add(tail);
                // specialMove adds 250 health and sets nextDamage to -50. reverse subtracts the
                // 250 and sets nextDamage to 0 rather than to whatever it held before.
                Card toad=new Card("summon",0,100){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+250);p.nextDamage=-50;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-250);p.nextDamage=0;
                    }
                };toad.setType(Card.UP);cards.add(toad);
                Card mul=new Card("shadow",0,100){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        // The int cast truncates the product. For example, 500 health becomes 700,
                        // and reverse computes 700 / 1.4 = 500.
                        p.setHealth(((int)(1.4*p.getHealth())));
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(((int)(p.getHealth()/1.4)));
                    }
                };mul.setType(Card.CANCEL);cards.add(mul);
                // previous belongs to this card instance and keeps the health from before the jump
                // to 800, because that value is otherwise lost. For example, 320 health becomes
                // 800, and reverse sets it back to 320 and also takes 300 chakra and zeroes
                // attackAdd.
                Card nine=new Card("nine",0,-300){
                    int previous;
                    public void specialMove(Player p,Player op,GameWorld g){
                        previous = p.getHealth();
                        p.setHealth(800);
                        p.attackAdd=50;
                        // This is the only statement that unlocks tail, reaching it through the
                        // captured local.
                        tail.setCondition(false, null);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(previous);
                        p.setChakara(p.getChakara()-300);
                        p.attackAdd=0;
                    }
                };
                nine.setType(Card.MODE);cards.add(nine);
                // The health change is additive, so reverse can subtract exactly 300 without
                // storing anything, unlike nine.
                Card sage=new Card("sagemode",0,-200){
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+300);
                        p.attackAdd=50;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-300);
                        p.setChakara(p.getChakara()-200);
                        p.attackAdd=0;
                    }
                };
                sage.setType(Card.MODE);cards.add(sage);
            }
        };
        // The CHUNIN level puts naruto in the first arcade tier, which every player gets.
        naruto.setLevel(Shinobi.CHUNIN);
        shinobis.add(naruto);

        //Sasuke
        Shinobi sasuke = new Shinobi(context.getString(R.string.sasuke),520, 500,true, 0){
            @Override
            public void init(){
                Card chi=new Card("chidori",250,150){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        g.killIf(op, 350);
                    }
                };chi.setType(Card.ATTACK);cards.add(chi);
                // Cards built without an anonymous body, such as jutsu, keep Card's own
                // specialMove and reverse.
                Card jutsu=new Card("jutsu",200,100);jutsu.setType(Card.ATTACK);cards.add(jutsu);
                // jet starts locked, and within this character only susanoo's specialMove unlocks
                // it.
                Card jet=new Card("jet",300,200){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        g.killIf(op, 350);
                    }
                };jet.setCondition(true,"Play only after Susanoo");jet.setType(Card.ATTACK);cards.add(jet);
                // specialMove writes 4 into the game-wide g.amaterasu field, and reverse sets that
                // field to 0 regardless of what it held before.
                Card ama=new Card("amaterasu",80,100){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        g.amaterasu=4;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        g.amaterasu=0;
                    }
                };ama.setType(Card.ATTACK);cards.add(ama);
                Card snake=new Card("summon",0,100){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+250);p.nextDamage=-50;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-250);p.nextDamage=0;
                    }
                };snake.setType(Card.UP);cards.add(snake);
                // specialMove adds 250 health, unlocks the captured jet card and sets nextDamage
                // to -250. reverse takes back the 250 health, removes 200 chakra and sets
                // nextDamage to 0.
                Card sas=new Card("susanoo",0,-200){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+250);
                        jet.setCondition(false, null);
                        p.nextDamage=-250;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-250);
                        p.setChakara(p.getChakara()-200);
                        p.nextDamage=0;
                    }
                };
                sas.setType(Card.UP);cards.add(sas);
                Card tsk=new Card("tskyomi",50,50);tsk.setType(Card.CANCEL);cards.add(tsk);
            }
        };
        sasuke.setLevel(Shinobi.CHUNIN);
        shinobis.add(sasuke);

        // sakura
        Shinobi sakura = new Shinobi(context.getString(R.string.sakura),500,480,true,0){
            @Override
            public void init(){
                // punch passes the opponent and 350 to g.killIf, the same value rasengan and
                // chidori use.
                Card punch=new Card("punch",250,150){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        g.killIf(op,350);
                    }
                };punch.setType(Card.ATTACK);cards.add(punch);
                Card strength=new Card("strength",0,100){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+200);p.nextDamage=-50;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-200);p.nextDamage=0;
                    }
                };strength.setType(Card.UP);cards.add(strength);
                Card mysticalPalm=new Card("mysticalpalm",0,100);mysticalPalm.setType(Card.CANCEL);cards.add(mysticalPalm);
                // A MODE card with the same shape as naruto's sagemode but 200 health: reverse
                // subtracts 200 health and 200 chakra and resets attackAdd to 0.
                Card hundredSeal=new Card("hundredseal",0,-200){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+200);
                        p.attackAdd=50;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-200);
                        p.setChakara(p.getChakara()-200);
                        p.attackAdd=0;
                    }
                };
                hundredSeal.setType(Card.MODE);cards.add(hundredSeal);
                Card slug=new Card("slug",0,100){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+250);p.nextDamage=-50;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-250);p.nextDamage=0;
                    }
                };slug.setType(Card.UP);cards.add(slug);
                Card cherryBlossom=new Card("cherryblossom",250,130);cherryBlossom.setType(Card.ATTACK);cards.add(cherryBlossom);
            }
        };
        sakura.setLevel(Shinobi.CHUNIN);
        shinobis.add(sakura);

        // Kakashi
        Shinobi kakashi = new Shinobi(context.getString(R.string.kakashi),500,500,true,0){
            @Override
            public void init(){
                Card earthWall=new Card("earthwall",0,50);earthWall.setType(Card.CANCEL);cards.add(earthWall);
                // The damage value comes from the opponent's health at the moment the card is
                // played, not from the 0 passed to the constructor.
                Card kumai=new Card("kumai",0,150){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        // The computed damage is stored on the card with setDamage so that reverse
                        // can add back exactly what was taken. For example, an opponent at 500
                        // takes 250 and drops to 250; at 333, (int) 166.5 gives 166 and the
                        // opponent drops to 167. g.killIf runs only after the subtraction.
                        setDamage(((int)(0.5*op.getHealth())));
                        op.setHealth(op.getHealth()-getDamage());
                        g.killIf(op,400);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        op.setHealth(op.getHealth() + getDamage());
                    }
                };
                kumai.setType(Card.ATTACK);cards.add(kumai);
                Card chain=new Card("chain", 270, 150) {
                    @Override
                    public void specialMove(Player p, Player op, GameWorld g) {
                        g.killIf(op, 350);
                    }
                };
                chain.setType(Card.ATTACK);cards.add(chain);
                Card cutter=new Card("cutter", 250, 100) {
                    @Override
                    public void specialMove(Player p, Player op, GameWorld g) {
                        g.killIf(op, 350);
                    }
                };
                cutter.setType(Card.ATTACK);cards.add(cutter);
                // waterdragon is an UP card that adds only 50 health, and reverse takes those 50
                // back.
                Card waterDragon=new Card("waterdragon",150,100){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+50);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-50);
                    }
                };
                waterDragon.setType(Card.UP);cards.add(waterDragon);
                // specialMove adds 200 health and sets nextDamage to -100. reverse undoes only
                // those two changes and leaves chakra as it is.
                Card ninja=new Card("ninja",0,-100){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+200);p.nextDamage=-100;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth() - 200);p.nextDamage=0;
                    }
                };
                ninja.setType(Card.MODE);cards.add(ninja);
                Card lightning=new Card("lightning",50,50);lightning.setType(Card.CANCEL);cards.add(lightning);
            }
        };
        kakashi.setLevel(Shinobi.JOUNIN);
        shinobis.add(kakashi);

        // Minato
        Shinobi minato = new Shinobi(context.getString(R.string.minato),550,500,true,0) {
            @Override
            public void init() {
                Card thu2 = new Card("thunder2",250,200); thu2.setType(Card.ATTACK); cards.add(thu2);
                Card gam =new Card("gamabuta",270,100); gam.setType(Card.ATTACK); cards.add(gam);
                // This copy of nine has its own previous field and gives the same 800-health
                // effect, but it unlocks no other card.
                Card nine=new Card("nine",0,-300){
                    int previous;
                    public void specialMove(Player p,Player op,GameWorld g){
                        previous = p.getHealth();
                        p.setHealth(800);
                        p.attackAdd=50;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(previous);
                        p.setChakara(p.getChakara()-300);
                        p.attackAdd=0;
                    }
                };
                nine.setType(Card.MODE);cards.add(nine);
                Card ras = new Card("rasengan", 250, 150) {
                    @Override
                    public void specialMove(Player p, Player op, GameWorld g) {
                        g.killIf(op, 350);
                    }
                };
                ras.setType(Card.ATTACK);cards.add(ras);
                // space and thunder are plain CANCEL cards with no overrides.
                Card space = new Card("space",50,100); space.setType(Card.CANCEL); cards.add(space);
                Card thu = new Card("thunder",0,100); thu.setType(Card.CANCEL); cards.add(thu);
            }
        };
        minato.setLevel(Shinobi.SENSEI);
        shinobis.add(minato);

        // Hashirama
        Shinobi hashirama = new Shinobi(context.getString(R.string.hashirama),580,550,true,0){
            @Override
            public void init(){
                // forest is an ATTACK card that also heals its own player by 100, and it has no
                // reverse override.
                Card forest=new Card("forest",100,100){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+100);
                    }
                };forest.setType(Card.ATTACK);cards.add(forest);
                Card hotei=new Card("hotei",250,150);hotei.setType(Card.ATTACK);cards.add(hotei);
                // i is kept on the card so that reverse removes the same amount specialMove added.
                Card roshomon=new Card("roshomon",0,100){
                    int i;
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        // Only damage above 300 is returned as health. For example, previousDamage
                        // 450 gives 150, and anything up to 300 gives 0 because of the clamp.
                        i = g.previousDamage-300;
                        if(i<0)i=0;
                        p.setHealth(p.getHealth()+i);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-i);
                    }
                };roshomon.setType(Card.CANCEL);cards.add(roshomon);
                Card budda=new Card("budda",300,200){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g) {
                        g.killIf(op, 400);
                    }
                };budda.setType(Card.ATTACK);cards.add(budda);
                Card woodClone = new Card("woodclone",0,50); woodClone.setType(Card.CANCEL); cards.add(woodClone);
                Card woodDragon=new Card("wooddragon",0,150){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+250);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-250);
                    }
                };
                woodDragon.setType(Card.UP);cards.add(woodDragon);
                // A mode that adds 300 health and sets attackAdd to 50. reverse subtracts 300
                // health and 300 chakra and resets attackAdd to 0.
                Card senin=new Card("senin",0,-300){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+300);
                        p.attackAdd=50;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-300);
                        p.setChakara(p.getChakara()-300);
                        p.attackAdd=0;
                    }
                };
                senin.setType(Card.MODE);cards.add(senin);
            }
        };
        // The SENSEI level means only players at SENSEI or above meet hashirama in arcade.
        hashirama.setLevel(Shinobi.SENSEI);
        shinobis.add(hashirama);

        // Madara
        Shinobi madara = new Shinobi(context.getString(R.string.madara),580,520,true,0){
            @Override
            public void init(){
                Card greatFire=new Card("greatfire",250,100);greatFire.setType(Card.ATTACK);cards.add(greatFire);
                // Works like roshomon but with 250 as the floor: previousDamage 400 heals 150, and
                // 250 or less heals 0.
                Card gubai=new Card("gubai",0,80){
                    int i;
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        i = g.previousDamage-250;
                        if(i<0)i=0;
                        p.setHealth(p.getHealth()+i);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-i);
                    }
                };gubai.setType(Card.CANCEL);cards.add(gubai);
                // izanagi is a plain CANCEL card whose second number is 0.
                Card izanagi=new Card("izanagi",50,0);izanagi.setType(Card.CANCEL);cards.add(izanagi);
                Card woodDragon=new Card("wooddragon",0,150){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+250);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-250);
                    }
                };woodDragon.setType(Card.UP);cards.add(woodDragon);
                Card magatama=new Card("magatama",300,200){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        g.killIf(op,350);
                    }
                };magatama.setCondition(true,"Play only after Susanoo");magatama.setType(Card.ATTACK);cards.add(magatama);
                // Unlocks the magatama card captured from above. The remaining effects mirror
                // sasuke's susanoo: +250 health and nextDamage -250, undone by reverse along with
                // a 200 chakra cost.
                Card sas=new Card("susanoo",0,-200){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+250);
                        magatama.setCondition(false,null);
                        p.nextDamage=-250;
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-250);
                        p.setChakara(p.getChakara()-200);
                        p.nextDamage=0;
                    }
                };sas.setType(Card.UP);cards.add(sas);
                Card shinsei=new Card("shinsei",300,200){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        g.killIf(op,400);
                    }
                };shinsei.setType(Card.ATTACK);cards.add(shinsei);
            }
        };
        // madara is at KAGE level, so only players who reach KAGE face him.
        madara.setLevel(Shinobi.KAGE);
        shinobis.add(madara);
    }

    /**
     * Builds three opponent-only characters whose names are literal strings rather than resources,
     * matching the literals getShinobiVsImage checks. Their levels are CHUNIN, ANBU and KAGE,
     * which spreads them across the arcade tiers.
     */
    private static void loadZetsu(Context context) {
        // Zetsu 1
        Shinobi zetsu1 = new Shinobi("zetsu1",400,0,true,0){
            // Each zetsu card passes 0 as the constructor's second number. Their powerup cards
            // only add health, and reverse subtracts the same amount.
            @Override
            public void init(){
                Card attack1=new Card("attack1",200,0);attack1.setType(Card.ATTACK);cards.add(attack1);
                Card attack2=new Card("attack2",250,0);attack2.setType(Card.ATTACK);cards.add(attack2);
                Card powerup1=new Card("powerup1",0,0){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+200);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-200);
                    }
                };
                powerup1.setType(Card.UP);cards.add(powerup1);
                Card powerup2=new Card("powerup2",0,0){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+250);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-250);
                    }
                };
                powerup2.setType(Card.UP);cards.add(powerup2);
            }
        };
        // CHUNIN places zetsu1 in the tier every player gets.
        zetsu1.setLevel(Shinobi.CHUNIN);
        zetsu.add(zetsu1);
        // zetsu2 adds a third attack card, and its powerups are larger than zetsu1's: 250 and 300
        // health.
        Shinobi zetsu2 = new Shinobi("zetsu2",450,0,true,0){
            @Override
            public void init(){
                Card attack1=new Card("attack1",200,0);attack1.setType(Card.ATTACK);cards.add(attack1);
                Card attack2=new Card("attack2",250,0);attack2.setType(Card.ATTACK);cards.add(attack2);
                Card attack3=new Card("attack3",300,0);attack3.setType(Card.ATTACK);cards.add(attack3);
                Card powerup1=new Card("powerup1",0,0){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+250);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth() - 250);
                    }
                };
                powerup1.setType(Card.UP);cards.add(powerup1);
                Card powerup2=new Card("powerup2",0,0){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+300);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-300);
                    }
                };
                powerup2.setType(Card.UP);cards.add(powerup2);
            }
        };
        zetsu2.setLevel(Shinobi.ANBU);
        zetsu.add(zetsu2);
        // zetsu3 has the largest numbers of the three: attacks of 250, 300 and 400, and powerups
        // of 300 and 400 health.
        Shinobi zetsu3 = new Shinobi("zetsu3",500,0,true,0){
            @Override
            public void init(){
                Card attack1=new Card("attack1",250,0);attack1.setType(Card.ATTACK);cards.add(attack1);
                Card attack2=new Card("attack2",300,0);attack2.setType(Card.ATTACK);cards.add(attack2);
                Card attack3=new Card("attack3",400,0);attack3.setType(Card.ATTACK);cards.add(attack3);
                Card powerup1=new Card("powerup1",0,0){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+300);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-300);
                    }
                };
                powerup1.setType(Card.UP);cards.add(powerup1);
                Card powerup2=new Card("powerup2",0,0){
                    @Override
                    public void specialMove(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()+400);
                    }@Override
                    public void reverse(Player p,Player op,GameWorld g){
                        p.setHealth(p.getHealth()-400);
                    }
                };
                powerup2.setType(Card.UP);cards.add(powerup2);
            }
        };
        // KAGE keeps zetsu3 out of arcade until the player reaches the top level.
        zetsu3.setLevel(Shinobi.KAGE);
        zetsu.add(zetsu3);
    }
}
