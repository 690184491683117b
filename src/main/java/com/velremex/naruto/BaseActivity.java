/*
 * Shared base for the app's screens: it hides the title bar, goes fullscreen, inflates the
 * subclass layout, and starts and binds ListenerService, whose AIDL interface supplies mentions.
 * When the service connects, or later calls the registered listener, updateTweetView reads the
 * latest result on the main thread through the handler. Each mention of type 3 becomes a challenge
 * dialog. Each mention of type 2 becomes a tournament invite dialog, but only when the stored
 * coins cover its amount. Accepting a dialog sends a join request on a worker thread under the
 * shared progress dialog and opens a waiting screen when a game id comes back. Music and the
 * binding follow the lifecycle: paused and unbound in onPause, rebound and restarted in onResume.
 */
package com.velremex.naruto;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.velremex.naruto.games.Assets;
import com.velremex.object.Mention;
import com.velremex.util.CustomDialog;
import com.velremex.util.MusicManager;
import com.velremex.util.Settings;
import com.velremex.util.VelremexHelper;
import com.velremex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Activity from which, all other activities inherits.
 * 
 * @see Activity
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

    /**
     * Holds the activity that most recently ran onCreate; the mention dialogs' intents use it as
     * context, while each dialog is built on the activity whose listener received the mention.
     */
    static protected SherlockFragmentActivity selfie;
    /**
     * True after bindService succeeds, and until unBind completes; onResume rebinds only when it
     * is false.
     */
    protected boolean bind;
    /**
     * When true, onPause leaves music playing; onResume resets it to false, so it must be set
     * again before each pause meant to keep the music.
     */
    protected boolean continueMusic;
    /**
     * Created in onCreate on the main thread; updateTweetView posts to it so dialogs are built
     * there even when the update arrives on a binder thread.
     */
    protected Handler handler;
    /**
     * Points at ListenerService and is reused for starting, binding and rebinding.
     */
    protected Intent intent;
    protected Typeface tf;
    protected VelremexHelper sh;
    /**
     * Non-cancelable wait dialog shared by the worker-thread requests, which cancel it through
     * runOnUiThread.
     */
    protected ProgressDialog progressDialog;

    /**
     * Promotes a loosely coupled interface with the remote service,
     * through the {@link MentionCollectorApi} aidl contract.
     */
    protected MentionCollectorApi api;

    /**
     * Remote service connection descriptor.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The listener is registered as soon as the binder arrives, then the current result is
            // pulled once so mentions already waiting are shown.
            api = MentionCollectorApi.Stub.asInterface(service);
            try {
                api.addListener(collectorListener);
            } catch (RemoteException e) {
                // this should not happen
            }
            updateTweetView();
        }

        public void onServiceDisconnected(ComponentName className) {
            System.out.println("service closed");
        }
    };

    /**
     * Listener to react when the remote service receives an update.
     */
    protected MentionCollectorListener.Stub collectorListener = new MentionCollectorListener.Stub() {
        // Incoming AIDL calls run on a binder thread, not the main thread; updateTweetView moves
        // the work to the handler.
        public void handleMentionsUpdated() throws RemoteException {
            updateTweetView();
        }
    };

    /**
     * Retrieve the layout resource id to be used to load the layout resource.
     * 
     * @return the layout id
     */
    protected abstract int getLayoutResourceId();

    /**
     * Common actions for the Activity#onCreate(Bundle).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** hide the title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setContentView follows requestWindowFeature because Android refuses window features once
        // content has been set.
        setContentView(getLayoutResourceId());

        handler = new Handler();

        // startService keeps the service running on its own, and the flags value 0 binds without
        // auto-create, which works because the service was just started.
        intent = new Intent(this, ListenerService.class);
        startService(intent);
        this.bind = bindService(intent, serviceConnection, 0);

        // Every onCreate overwrites the shared static, so it always points at the newest activity.
        selfie = this;
        tf = Assets.tf;
        sh = new VelremexHelper(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));

    }

    /**
     * Common actions for the Activity#onPause().
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Music keeps playing only when a subclass set continueMusic before this pause.
        if (!continueMusic)
            MusicManager.pause();

        // Unbinding here means a paused activity receives no mention callbacks until onResume
        // rebinds.
        if (bind)
            unBind();
    }

    /**
     * Removes the listener before unbinding so the service stops calling back. With api still null
     * before a connection there is no listener to remove and the service is unbound all the same.
     * Any failure is swallowed and bind stays true.
     */
    public void unBind() {
        try {
            if (api != null)
                api.removeListener(collectorListener);
            unbindService(serviceConnection);
            bind = false;
        } catch (Throwable t) {
            System.out.println("Unbind failed");
        }
    }

    /**
     * Common actions for the Activity#onResume().
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds only when the last unbind succeeded, so a connection that is still bound is not
        // bound twice.
        if (!bind)
            bind = bindService(intent, serviceConnection, 0);

        this.continueMusic = false;
        MusicManager.start(this, 0);
    }

    /**
     * Common actions for the Activity#onBackPressed().
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Common actions for the Activity#onDestroy().
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If onPause already unbound, unbindService throws for the unknown connection and unBind's
        // catch prints its message.
        unBind();
        // Only requests a collection; the runtime decides whether to run one.
        Runtime.getRuntime().gc();
    }

    /**
     * Reads the service's latest result and builds one dialog per matching mention; any exception,
     * including from a null api or result, is printed and otherwise ignored.
     */
    private void updateTweetView() {

        handler.post(new Runnable() {
            public void run() {
                try {
                    MentionSearchResult result = api.getLatestResult();

                    // An empty result shows nothing; mention types other than 2 and 3 are skipped.
                    if (!result.getTweets().isEmpty()) {
                        final List<Mention> mentions = result.getTweets();

                        for (final Mention m : mentions) {
                            // challenge type
                            if (m.getType() == 3) {
                                // Accepting sends join-invite with the mention's message and
                                // amount 0, and treats a non-null reply as the game id passed to
                                // WaitActivity with creator false.
                                CustomDialog cdd = new CustomDialog(BaseActivity.this, "Challenge", "New challenge for you from @"
                                        + m.getRef_codename()) {

                                    @Override
                                    public void action() {

                                        if (Utils.hasConnection(selfie)) {

                                            Thread mThread = new Thread() {
                                                @Override
                                                public void run() {

                                                    String s =
                                                            sh.gameResponse("join-invite", m.getMessage(),
                                                                    0);

                                                    if (s != null) {
                                                        // The dialog is hidden from the UI thread, where it
                                                        // was created; on a null reply it stays open and
                                                        // only the progress dialog closes.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                hide();
                                                            }
                                                        });

                                                        Intent i = new Intent(selfie, WaitActivity.class);
                                                        i.putExtra("gameid", s);
                                                        i.putExtra("creator", false);
                                                        startActivity(i);
                                                    }
                                                    // Runs whether or not a game id came back, closing
                                                    // the spinner once the request returns.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog.cancel();
                                                        }
                                                    });
                                                }
                                            };
                                            mThread.start();
                                            progressDialog.show();
                                        } else
                                            Toast.makeText(selfie, getString(R.string.no_network), Toast.LENGTH_SHORT)
                                                    .show();
                                    }
                                };
                                cdd.show();
                            }
                            else if (m.getType() == 2) {
                                // check if have enough coins

                                if (Settings.getCoins(selfie) >= m.getAmount()) {
                                    // Built only when the stored coin count is at least the
                                    // invite's amount, e.g. 50 coins show an invite of 50 but not
                                    // one of 60.
                                    CustomDialog cdd =
                                            new CustomDialog(BaseActivity.this, "Tournament Invite", "New tournament invite from @"
                                                    + m.getRef_codename()) {

                                                @Override
                                                public void action() {

                                                    if (Utils.hasConnection(selfie)) {

                                                        Thread mThread = new Thread() {
                                                            @Override
                                                            public void run() {

                                                                // join-tourna sends the message and the amount
                                                                // narrowed to int.
                                                                String s =
                                                                        sh.gameResponse("join-tourna",
                                                                                m.getMessage(), (int) m.getAmount());

                                                                if (s != null) {

                                                                    Intent i = new Intent(selfie, WaitActivity2.class);
                                                                    // WaitActivity2 starts with an empty players list,
                                                                    // alongside the game id and creator false.
                                                                    i.putParcelableArrayListExtra("players",
                                                                            new ArrayList<>());
                                                                    i.putExtra("gameid", s);
                                                                    i.putExtra("creator", false);
                                                                    startActivity(i);
                                                                }
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Cancelled whatever the reply was.
                                                                        progressDialog.cancel();
                                                                    }
                                                                });
                                                            }
                                                        };
                                                        mThread.start();
                                                        progressDialog.show();
                                                    } else
                                                        Toast.makeText(selfie, getString(R.string.no_network),
                                                                Toast.LENGTH_SHORT).show();
                                                }
                                            };
                                    cdd.show();
                                }
                            }
                        }

                    }
                } catch (Throwable t) {
                    // Any failure while reading or showing the mentions ends up here and is only
                    // printed.
                    System.out.println("Error==> " + t.getMessage());
                }
            }
        });

    }
}
