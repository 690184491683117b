package com.velremex.naruto;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.devsmart.android.ui.HorizontalListView;
import com.velremex.adapter.GameListAdapter;
import com.velremex.naruto.games.Player;
import com.velremex.object.Game;
import com.velremex.util.ImageLoader;
import com.velremex.util.Settings;
import com.velremex.util.VelremexHelper;
import com.velremex.util.UpdateRequest;
import com.velremex.util.UpdateStatusTask;
import com.velremex.util.UpdateType;

import java.util.ArrayList;

/**
 * This activity shows the details of a velremex user.
 * 
 */
public class UserDetailActivity extends SherlockActivity {

    private ProgressBar pg; // progress indicator
    private ArrayList<Game> games; // list of games
    private HorizontalListView listview; // holds the list of games
    private String userName; // user's name
    private Button followButton; // we use a reference to this button to change
                                 // its view when we follow the user
    private MenuItem weAreFollowingMenuItem; // same thing as above, the menu
                                             // item

    private Player theUser; // the user object
    private Player account; // our account
    private boolean weAreFollowing = false; // by default, we dont follow the
                                            // user
    private String userId = null; // user's unique id
    private boolean persist = false; // should the user be stored locally
    private Bundle bundle; // the intent's bundle
    private VelremexHelper thVelremexHelper;
    private boolean challenge;

    /**
     * Loads the cached user right away when the intent carries a userId, then starts two
     * background tasks that refresh the profile and fetch the games. Without a userId only the
     * follow button state and the list listener are set up.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.profile_view);

        // initialize the follow button
        followButton = (Button) findViewById(R.id.followButton);
        if (followButton != null) {
            followButton.setEnabled(false);
        }

        // retrieve our account
        account = Settings.getPlayer(this);

        // helper class
        thVelremexHelper = new VelremexHelper(this, account.getCodename());

        // initialize the horizontal list
        listview = (HorizontalListView) findViewById(R.id.listview);

        // on click listener
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                // games is assigned by the games task on a background thread. Until that task
                // returns, a click does nothing instead of indexing a null list.
                if (games != null) {
                    Intent i = new Intent(UserDetailActivity.this, GameDetailActivity.class);
                    i.putExtra("gameName", games.get(position).getScreenName());
                    i.putExtra("gameId", games.get(position).getCodename());
                    startActivity(i);
                }
            }
        });

        // get information from the intent
        bundle = this.getIntent().getExtras();

        // get the user name and id
        if (bundle != null) {
            userName = bundle.getString("userName");
            userId = bundle.getString("userId");
            // persist stays false unless the intent sets it explicitly. It is passed to the
            // network lookup in the info task.
            if (bundle.containsKey("persist")) {
                persist = bundle.getBoolean("persist");
            }
            TextView userNameView = (TextView) findViewById(R.id.profile_name);
            userNameView.setText(userName);
            TextView codeNameView = (TextView) findViewById(R.id.profile_codename);
            codeNameView.setText(userId);
        }

        // regular routine
        if (userId != null) {

            // The cached copy fills the views before any network result arrives. It is shown with
            // the follow-only fields hidden, because following status is not yet known.
            theUser = thVelremexHelper.getUserById(userId, true, false);
            if (theUser != null) {
                fillDetails(theUser, false);
            }
            // Runs after the cached fill, so the fresher data from the tasks overwrites the views
            // when it lands.
            this.reload();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Takes userId from the intent again on every resume. This undoes any change fillDetails
        // made to userId from the loaded codename.
        if (bundle != null) {
            userId = bundle.getString("userId");
        }
    }

    /**
     * Creates background tasks that load the user's information and the user's games.
     * 
     * See the doInBackground method for a breakdown of what is doing what
     */
    private void reload() {
        // Starts two independent tasks, one for the profile and one for the games. They can finish
        // in either order, and each one binds only its own views.
        if (userId != null) {

            // non blocking UI
            new UserDetailDownloadTask(this, false).execute(userId);
            new UserDetailDownloadTask(this, true).execute(userId);
        }
    }

    /**
     * Binds the user information to the views
     * 
     * @param user
     *            the user object
     * @param weAreFollowing
     *            are we following this user
     */
    private void fillDetails(Player user, boolean weAreFollowing) {
        if (user != null) {

            // user info, name, nick, image, loaction, bio
            TextView userNameView = (TextView) findViewById(R.id.profile_name);
            userNameView.setText(user.getScreenName());
            TextView codeNameView = (TextView) findViewById(R.id.profile_codename);
            codeNameView.setText(user.getCodename());
            // From here on userId holds the loaded codename. showUserFriends and challengeUser
            // then use this value rather than the intent's value.
            userId = user.getCodename();

            ImageLoader imageManager = new ImageLoader(this);
            ImageView iv = (ImageView) findViewById(R.id.profile_image);
            // A null image URL leaves the ImageView showing whatever it already had.
            if (user.getProfileImageUrl() != null) {
                imageManager.DisplayImage(user.getProfileImageUrl(), iv);
            }
            
            TextView locationView = (TextView) findViewById(R.id.profile_location);
            locationView.setText(user.getLocation());
            TextView bioView = (TextView) findViewById(R.id.profile_bio);
            bioView.setText(user.getStatus());
            
            // only show this information if we follow the user
            if (weAreFollowing) {
                
                TextView phoneView = (TextView) findViewById(R.id.profile_phonenumber);
                phoneView.setText(user.getPhoneNumber());
                TextView emailView = (TextView) findViewById(R.id.profile_email);
                emailView.setText(user.getEmail());
            }

            // this information is always shown
            TextView levelView = (TextView) findViewById(R.id.profile_level);
            levelView.setText(String.valueOf(user.getScore()));
            
            Button followersView = (Button) findViewById(R.id.profile_followersCount);
            if (followersView != null) {
                followersView.setEnabled(true);
            }
            // The null check above guards only setEnabled. A layout without this button still
            // fails here.
            followersView.setText(String.valueOf(user.getFollowers()));
            followersView.setOnClickListener(new View.OnClickListener()
            {
                // The second argument tells FriendListActivity which list to show: 0 for
                // followers, 1 for following. It is sent as the "userListid" extra.
                public void onClick(View v){ showUserFriends(v, 0);}
            });

            Button followingView = (Button) findViewById(R.id.profile_followingCount);
            if (followingView != null) {
                followingView.setEnabled(true);
            }
            followingView.setText(String.valueOf(user.getFollowing()));
            followingView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v){ showUserFriends(v, 1);}
            });
            
            Button gamesView = (Button) findViewById(R.id.profile_gamesCount);
            if (gamesView != null) {
                gamesView.setEnabled(true);
            }
            gamesView.setText(String.valueOf(user.getGames()));

            // if we follow the user, set the text to unfollow
            if (followButton != null) {
                followButton.setEnabled(true);
                setFollowingButton(weAreFollowing);
            }
        }
    }

    /**
     * Sets the label from the weAreFollowing parameter. Its only caller checks followButton for
     * null first.
     */
    private void setFollowingButton(boolean weAreFollowing) {
        if (weAreFollowing) {
            followButton.setText("Unfollow");
        } else {
            followButton.setText("follow");
        }
    }

    public void done(View v) {
        finish();
    }

    public void followUser(View v) {
        UpdateRequest request = new UpdateRequest(UpdateType.FOLLOW_UNFOLLOW);
        request.user = theUser;
        // Asks for the opposite of the current state. weAreFollowing is updated only by the info
        // task, so pressing again before it reloads sends the same request a second time.
        request.someBool = !weAreFollowing;
        new UpdateStatusTask(this, null, account).execute(request);
    }

    public void challengeUser(View v) {
        // The flag blocks re-entry while the invite request is running. The request runs off the
        // UI thread, and the flag is cleared once its reply is handled.
        if (!challenge) {
            challenge = true;
            new AsyncTask<Void, Void, String>() {
                protected String doInBackground(Void... params) {
                    VelremexHelper sh = new VelremexHelper(UserDetailActivity.this);
                    return sh.gameRequest("create-invite", userId, 0);
                }

                protected void onPostExecute(String s) {
                    if (s != null) {
                        Intent i = new Intent(UserDetailActivity.this, WaitActivity.class);
                        // The returned string is the game id that WaitActivity polls. Mode 0 together with
                        // creator=true means WaitActivity sends "start" once two players are present.
                        i.putExtra("gameid", s);
                        i.putExtra("creator", true);
                        i.putExtra("mode", 0);
                        startActivity(i);
                        // Closes this profile so that pressing Back from the wait screen does not return
                        // here.
                        finish();
                    }
                    challenge = false;
                }
            }.execute();
        }
    }

    public void showUserFriends(View v, int rel) {
        Intent intent = new Intent().setClass(UserDetailActivity.this, FriendListActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userListid", rel);
        startActivity(intent);
    }

    /**
     * This is the asynchronous task that is loading two things. 1) the user
     * information and the 2) user's games in the background
     * 
     */
    private class UserDetailDownloadTask extends AsyncTask<Object, Void, Object[]> {
        private Context context;
        private boolean game; // are we loading the user's games or the users information ?

        private UserDetailDownloadTask(Context context, boolean game) {

            this.context = context;
            this.game = game;
        }

        /**
         * Displays a progress indicator
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (pg != null)
                pg.setVisibility(View.VISIBLE);
            setSupportProgressBarIndeterminateVisibility(true);
        }

        /**
         * Gets the user's information or games
         * 
         * @return the user to display + an object that tells us if we are
         *         currnetly following this user, or the user's games
         */
        protected Object[] doInBackground(Object... params) {

            Object[] res = new Object[2];
            String userId = (String) params[0];

            if (game) // loading the user games
            {
                // Writes the activity's games field from the worker thread. The item click
                // listener reads this same field.
                games = (ArrayList<Game>) (thVelremexHelper.getGames(userId));
                if (games != null) {
                    res[0] = games;
                }
            } else if (params[0] instanceof String) // we are loading th user's info
            {
                String userId1 = (String) params[0];
                Player user = thVelremexHelper.getUserById(userId1, false, persist);

                final Boolean isFriend = thVelremexHelper.areWeFollowing(userId1);
                // Also written from the worker thread. followUser reads it to decide whether to
                // follow or unfollow.
                weAreFollowing = isFriend;
                res[0] = user;
                res[1] = isFriend;
            } else {
                // An empty array sends onPostExecute to the failure toast.
                res = new Object[0];
            }
            return res;
        }

        /**
         * Binds the results to their respective controls
         * 
         * @param params
         *            raw parameters that we then map by binding it to local
         *            object types
         */
        protected void onPostExecute(Object[] params) {

            super.onPostExecute(params);

            // A null first slot counts as failure for both kinds of task. A user with no games
            // therefore shows the "failed to load" toast as well.
            if (params != null && params.length != 0 && params[0] != null) {
                if (this.game) // loading the users games
                {

                    final ArrayList<Game> games = (ArrayList<Game>) params[0];
                    if ((games != null) && (!games.isEmpty())) {
                        listview.setAdapter(new GameListAdapter(context, R.layout.game_tile, games));
                    }
                } else // loading the user information
                {
                    final Player user = (Player) params[0];
                    // Auto-unboxing a null Boolean here would throw. The info task always stores
                    // the result of areWeFollowing in this slot.
                    final Boolean isFriend = (Boolean) params[1];
                    theUser = user;
                    fillDetails(user, isFriend);

                    // now that the data is ready, we can enable the follow button
                    View followButton = findViewById(R.id.followButton);
                    if (followButton != null) {
                        followButton.setEnabled(true);
                    }
                    // and change the text of to unfollow if we are following the user
                    if (weAreFollowingMenuItem != null) {
                        if (isFriend) {

                            weAreFollowingMenuItem.setTitle("unfollow");
                        } else {
                            weAreFollowingMenuItem.setTitle("follow");
                        }
                    }
                    getSupportActionBar().setTitle(R.string.app_name);
                    invalidateOptionsMenu();
                }
                setSupportProgressBarIndeterminateVisibility(false);

            } else { // null object
                Toast.makeText(context, "failed to load user's info", Toast.LENGTH_LONG).show();
                setSupportProgressBarIndeterminateVisibility(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
