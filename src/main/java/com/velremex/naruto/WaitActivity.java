/*
 * Waits for a second player to join an online game: a background thread sleeps, sends one request
 * through the inherited sh helper and passes the JSON reply to process. The thread, the Cancel
 * button and process share the cancel, go and request fields. The button switches polling to
 * gameQuit, and process switches the request to "start". A "yes" reply then either closes the
 * screen (when cancelling) or opens OpponentActivity with both players' shinobi names. onDestroy
 * clears go so the thread leaves its loop after the current pass.
 */
package com.velremex.naruto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Player;
import com.velremex.naruto.games.Shinobi;
import com.velremex.util.Settings;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the server every 4 s for a two-player game until the game starts, the user cancels or
 * the screen is destroyed.
 * Requests go out as "check" until the creator (or anyone in mode 1) sees two players, then as
 * "start".
 */
public class WaitActivity extends BaseActivity {

    /**
     * creator and mode come from the launching intent. Once cancel is true, every later poll is a
     * quit request instead of a check.
     */
    private boolean creator, cancel;
    /**
     * Volatile because process and onDestroy write it while the polling thread's loop condition
     * reads it.
     */
    private volatile boolean go;
    /**
     * Written by process on the polling thread and read there by the next checkGameStart call.
     */
    private String request;
    private TextView tv;
    /**
     * Created after the thread starts; the thread sleeps 4000 ms before its first call to process,
     * so the list exists by then.
     */
    private Vector<String> players;
    private String gameid;
    private int mode;

    /**
     * Defaults set before onCreate runs, so every new screen starts with "check" requests and
     * polling enabled.
     */
    public WaitActivity() {
        super();
        request = "check";
        go = true;
        cancel = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras, gameid stays null, creator false and mode 0, so the "Searching..." text
        // below is shown.
        if (extras != null) {
            gameid = extras.getString("gameid");
            creator = extras.getBoolean("creator");
            mode = extras.getInt("mode");
        }

        tv = (TextView) findViewById(R.id.text);
        tv.setTypeface(tf);
        // Only a joiner in mode 0 gets this text; creators and mode 1 keep the layout's text until
        // process changes it.
        if (!creator && mode == 0) tv.setText("Searching...");

        Button myButton = (Button) findViewById(R.id.btnCancel);
        myButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag; the quit request goes out on the next poll, up to 4 s later,
                // and the screen closes only on a "yes" reply to it.
                cancel = true;
                tv.setText("Cancelling...");
            }
        });

        // polls the server until the game starts or is cancelled
        Thread t = new Thread() {
            @Override
            public void run() {
                String s;
                // The loop stops when process clears go, after a "yes" reply, or when the screen is
                // destroyed.
                while (go) {
                    try {
                        // The sleep comes before each request, so the first poll happens about 4 s
                        // after onCreate; an interrupt only cuts the wait short.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (cancel) s = sh.gameQuit(gameid);
                    else
                        s = sh.checkGameStart(gameid, request, mode, 0);
                    // process runs on this background thread, which is why it posts its text
                    // changes through runOnUiThread.
                    process(s);
                }
            }
        };
        t.start();
        players = new Vector<String>();
    }

    /**
     * A reply that cannot be parsed as JSON is dropped and the loop simply polls again.
     */
    public void process(String r) {
        JSONObject msg;
        try {
            msg = new JSONObject(r);
        } catch (Exception e) {
            return;
        }

        try {
            String resp = msg.getString("resp");

            // While cancelling, only "yes" matters: it stops the loop and closes the screen; any
            // other reply leaves gameQuit to be retried.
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
                    // The list is replaced only when the array is non-empty, so an empty array
                    // keeps the previous players. Each entry is a JSON string parsed on its own,
                    // and a malformed one is skipped.
                    players.removeAllElements();
                    for (int i = 0; i < ar.length(); i++) {
                        try {
                            JSONObject in = new JSONObject(ar.getString(i));
                            players.addElement(in.getString("codename"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Uses the non-short-circuit |, which here gives the same result as ||. From
                    // the next poll onward the request is "start"; the status texts are set on the
                    // UI thread.
                    if ((mode == 1 | creator) && players.size() == 2) {
                        request = "start";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tv.setText("Starting...");
                            }
                        });
                        return;
                    } else
                        if (players.size() == 2) runOnUiThread(new Runnable() {
                            public void run() {
                                tv.setText("Waiting...");
                            }
                        });
                }
            } else
                if ("yes".equals(resp)) {
                    JSONArray ar = msg.getJSONArray("players");
                    Shinobi oc = null, cc = null;
                    Player opponent = null;
                    String first = null;
                    if (ar.length() > 0)
                        for (int i = ar.length() - 1; i >= 0; i--) {
                            JSONObject in = new JSONObject(ar.getString(i));
                            String s = in.getString("codename");
                            first = s;
                            // The entry matching our stored codename gives cc. Any other entry
                            // gives opponent and oc, so with several others the lowest-index one
                            // is kept.
                            if (s.equals(Settings.getPlayer(WaitActivity.this).getCodename())) {
                                cc = Assets.getShinobi(in.getString("shinobi"));
                            } else {
                                opponent = sh.getUserById(s, true, false);
                                if (opponent == null) {
                                    // If the lookup returns null, a stand-alone Player is built
                                    // with the codename for both arguments and the reported level
                                    // as its score.
                                    opponent = new Player(in.getString("codename"), in.getString("codename"));
                                    opponent.setScore(in.getInt("level"));
                                }
                                oc = Assets.getShinobi(in.getString("shinobi"));
                            }
                        }
                    // Polling stops here even when the next screen is not started, and this screen
                    // is not finished.
                    go = false;

                    // The non-short-circuit & evaluates all three checks but gives the same result
                    // as &&.
                    if (opponent != null & oc != null & cc != null) {
                        Intent i = new Intent(WaitActivity.this, OpponentActivity.class);
                        i.putExtra("gameid", gameid);
                        i.putExtra("opponent", opponent);
                        i.putExtra("opponent_c", oc.getName());
                        i.putExtra("player_c", cc.getName());
                        i.putExtra("online", true);
                        i.putExtra("first", first);
                        startActivity(i);
                    }

                }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Does not interrupt the thread; it exits after finishing its current sleep and request.
        go = false;
    }

    @Override
    protected int getLayoutResourceId() {
        // The text and btnCancel views looked up in onCreate must exist in this layout.
        return R.layout.wait_main;
    }
}
