/*
 * Runs a tournament lobby: it lists the joined players and polls every 2 s with "check-tourna"
 * until the creator's button switches the request to "start". The first non-empty "no" reply fills
 * an empty players list, using profiles cached in VelremexDB as Gson JSON. Later replies only post
 * status-icon updates for rows currently on screen. A "yes" reply pairs consecutive entries into
 * JSON match strings and opens TournamentActivity, while Cancel switches polls to gameQuit. The
 * polling thread, the two buttons and onDestroy share go, cancel and request.
 */
package com.velremex.naruto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velremex.naruto.games.Player;
import com.velremex.util.ImageLoader;
import com.velremex.util.VelremexDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitActivity2 extends BaseActivity {

    private boolean creator, cancel;
    /**
     * Volatile because process and onDestroy clear it while the polling thread's loop reads it.
     */
    private volatile boolean go;
    /**
     * Starts as "check-tourna"; the creator's button sets "start", which the polling thread reads
     * on its next pass.
     */
    private String request;
    private TextView tv;
    private String gameid;
    private int mode;
    /**
     * Passed unchanged to every checkGameStart call.
     */
    private int round;
    /**
     * Filled once, from the intent or the first "no" reply; later replies only match against it by
     * codename.
     */
    private ArrayList<Player> players;
    /**
     * Created on the UI thread in onCreate, so the Runnables that process posts to it run on the
     * UI thread.
     */
    private Handler handler;

    ListView lv;
    private VelremexDB sdb;
    private Gson gson;

    public WaitActivity2() {
        super();
        request = "check-tourna";
        go = true;
        cancel = false;
    }

    /**
     * Copies the given list at construction, so players added to the field later stay hidden until
     * a new adapter is set, as process does after the first fill.
     */
    private class MyCustomAdapter extends ArrayAdapter<Player> {

        private ArrayList<Player> buddyList;
        /**
         * Shared by every getView call and used only as a scratch reference for the current row.
         */
        ViewHolder holder = null;
        ImageLoader imageManager;

        public MyCustomAdapter(Context context,
                int textViewResourceId,
                ArrayList<Player> buddyList) {
            super(context, textViewResourceId, buddyList);
            this.imageManager = new ImageLoader(context);
            this.buddyList = new ArrayList<Player>();
            this.buddyList.addAll(buddyList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Player player = buddyList.get(position);

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.wait_view, null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.wait_name);
                // getView never sets this icon; only setStatusImage, called from process, changes
                // it on visible rows.
                holder.status = (ImageView) convertView.findViewById(R.id.wait_time);
                holder.image = (ImageView) convertView.findViewById(R.id.wait_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(player.getScreenName() + " (" + player.getCodename() + ")");
            // The image URL may be null for players built from a codename alone.
            imageManager.DisplayImage(player.getProfileImageUrl(), holder.image);

            return convertView;

        }
    }

    /**
     * Stored as each row's tag so process can reach a visible row's status icon without looking up
     * the views again.
     */
    private class ViewHolder {
        TextView name;
        ImageView status, image;
    }
    
    protected int getLayoutResourceId() {
        return R.layout.wait2_view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Does not interrupt the thread; it exits after finishing its current sleep and request.
        go = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gameid = extras.getString("gameid");
            creator = extras.getBoolean("creator");
            mode = extras.getInt("mode");
            round = extras.getInt("round");
            // The list must hold Parcelable Player objects; when it arrives empty, the first "no"
            // reply fills it.
            players = extras.getParcelableArrayList("players");
        }

        sdb = new VelremexDB(this);
        gson = new Gson();
        handler = new Handler();
        tv = (TextView) findViewById(R.id.text);
        tv.setTypeface(tf);

        lv = (ListView) findViewById(R.id.list);
        // Players passed in the intent are shown at once; an empty list leaves the ListView
        // without an adapter until process sets one.
        if (!players.isEmpty()) {
            lv.setAdapter(new MyCustomAdapter(WaitActivity2.this, R.layout.wait_view, players));
        }

        Button myButton = (Button) findViewById(R.id.btnCancel);
        myButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel = true;
                tv.setText("Cancelling...");
            }
        });

        Button myButton1 = (Button) findViewById(R.id.findSelected);
        myButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The creator's start button only changes the request; the next poll, up to 2 s
                // later, sends "start".
                request = "start";
            }
        });
        // Only the creator can start the tournament, so joiners never see this button.
        if (!creator) myButton1.setVisibility(View.GONE);

        // polls the server until the tournament starts, is cancelled or the screen is destroyed
        Thread t = new Thread() {
            @Override
            public void run() {
                String s;
                while (go) {
                    try {
                        // Polls every 2 s, half the interval of the two-player wait screen.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (cancel) s = sh.gameQuit(gameid);
                    else
                        s = sh.checkGameStart(gameid, request, mode, round);
                    process(s);
                }
            }
        };
        t.start();
    }

    public void process(String r) {

        JSONObject msg;
        try {
            msg = new JSONObject(r);
            String resp = msg.getString("resp");
            // Checked on every reply: true only while the list is still empty, so a single "no"
            // reply adds players and later ones update icons.
            boolean neww = players.isEmpty();
            if (cancel) {
                if ("yes".equals(resp)) {
                    go = false;
                    finish();
                }
                return;

            }

            if ("no".equals(resp)) {
                JSONArray ar = msg.getJSONArray("players");
                if (ar.length() > 0) {
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject in = new JSONObject(ar.getString(i));
                        String s = in.getString("codename");
                        final int k = in.getInt("status");
                        if (neww) {
                            // The cached entry is JSON parsed by Gson; a null result falls back to
                            // a Player built from the codename alone.
                            Player p = gson.fromJson(sdb.getUserById(s), Player.class);
                            if (p == null) players.add(new Player(s));
                            else
                                players.add(p);
                        } else
                            for (int j = 0; j < players.size(); j++) {
                                // Linear search: n reply entries against m players costs n times m
                                // comparisons per poll.
                                if (s.equals(players.get(j).getCodename())) {
                                    final int l = j;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // getChildAt counts from the first visible row; for
                                            // player index 7 with first visible position 5 it
                                            // reads child 2.
                                            View v = lv.getChildAt(l -
                                                    lv.getFirstVisiblePosition());

                                            if (v == null) {

                                                // the member is not on the screen,
                                                // so we do nothing
                                                return;
                                            }

                                            ViewHolder h = (ViewHolder) v.getTag();
                                            // Runs on the UI thread through the handler, so
                                            // changing the row's image here is allowed.
                                            setStatusImage(k, h.status);

                                        }
                                    });
                                }
                            }
                    }
                    if (neww) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A fresh adapter is required because MyCustomAdapter copied the
                                // list when it was built.
                                lv.setAdapter(new MyCustomAdapter(selfie, R.layout.wait_view, players));
                            }
                        });
                    }
                    // Any non-empty "no" reply ends here; an empty array falls through and changes
                    // nothing.
                    return;
                }
            } else
                if ("yes".equals(resp)) {
                    // Requests a garbage collection before building the match list; the JVM may
                    // ignore it.
                    Runtime.getRuntime().gc();
                    JSONArray ar = msg.getJSONArray("players");
                    // This local list shadows the players field, which stays unchanged.
                    ArrayList<String> players = new ArrayList<String>();
                    if (ar.length() > 0) {
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject json = new JSONObject();
                            JSONObject in = new JSONObject(ar.getString(i));
                            String s = in.getString("codename");
                            // On a freshly created object, accumulate stores the value as a plain
                            // key.
                            json.accumulate("codename1", s);
                            s = in.getString("shinobi");
                            json.accumulate("shinobi1", s);

                            // Pairs consecutive entries. With 5 entries it builds (0,1), (2,3) and
                            // then (4,4), because the else branch copies the same entry as both
                            // sides.
                            if ((i + 1) < ar.length()) {
                                in = new JSONObject(ar.getString(++i));
                                s = in.getString("codename");
                                json.accumulate("codename2", s);
                                s = in.getString("shinobi");
                                json.accumulate("shinobi2", s);
                                players.add(json.toString());

                            } else {
                                s = in.getString("codename");
                                json.accumulate("codename2", s);
                                s = in.getString("shinobi");
                                json.accumulate("shinobi2", s);
                                players.add(json.toString());
                            }
                        }
                    }
                    go = false;
                    // An empty "yes" array stops polling but leaves this screen open.
                    if (players.size() > 0) {
                        // finish only marks the screen to close, so the following startActivity
                        // still launches TournamentActivity.
                        finish();
                        Intent i = new Intent(WaitActivity2.this, TournamentActivity.class);
                        i.putExtra("gameid", gameid);
                        i.putExtra("players", players);
                        startActivity(i);
                    }

                }
        } catch (Exception e1) {
            // Parse failures and missing keys in any reply end up here, and the loop then polls
            // again.
            System.out.println("Error: " + e1.getMessage());
            e1.printStackTrace();
        }
    }

    /**
     * Maps status codes 1 to 5 to drawables; any other value leaves the current icon unchanged.
     */
    private void setStatusImage(int stat, ImageView i) {
        switch (stat) {
            case 1:
                i.setImageResource(R.drawable.sent);
                break;
            case 2:
                i.setImageResource(R.drawable.recieved);
                break;
            case 3:
                i.setImageResource(R.drawable.not_sent);
                break;
            case 4:
                i.setImageResource(R.drawable.playing);
                break;
            case 5:
                i.setImageResource(R.drawable.not_playing);
                break;
            default:
                break;
        }

    }
}
