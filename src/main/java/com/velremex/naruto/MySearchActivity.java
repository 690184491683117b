/*
 * Searches users and games. The query comes from the launching Intent or from the action-bar
 * search field, and SearchTask asks the helper on a background thread, then builds a sectioned
 * list from the JSON reply. allData and allType are filled in the same order as the adapter's
 * rows: a header entry first for each section, then one entry per item. This lets onItemClick map
 * a tapped position straight back to the User or Game behind it. The text watcher only records the
 * lowercased field text; a search runs when the keyboard's search action is pressed.
 */
package com.velremex.naruto;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.velremex.adapter.FriendListAdapter2;
import com.velremex.adapter.GameListAdapter;
import com.velremex.adapter.SeparatedListAdapter;
import com.velremex.object.Game;
import com.velremex.object.User;
import com.velremex.util.VelremexHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class MySearchActivity extends SherlockListActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Parallel to allType: each index holds either a section name or the User or Game shown at
	 * that row.
	 */
	private ArrayList allData = new ArrayList();
	/**
	 * "section" marks a header row, while "user" and "game" mark items; onItemClick ignores any
	 * other value.
	 */
	private ArrayList<String> allType = new ArrayList<String>();
	

	private String query;

	private VelremexHelper sh;

	private EditText editsearch;
	
/**
 * Latest lowercased contents of the search field, copied into query on the search action.
 */
String text ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.pull_to_refresh);
        sh =new VelremexHelper(this);
        Intent i = getIntent();
        Bundle search = i.getExtras();
        if(search != null){
            query = i.getStringExtra("search");
            ActionBar ab = getSupportActionBar();
            ab.setSubtitle(query);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        ListView lv = getListView();
        lv.setOnItemClickListener(this);
        // Runs even when no search extra was given; with query null the task returns null and
        // shows "No result found".
        reload(null);
    }

    public void onResume(){
        super.onResume();
        ListView lv = getListView();
        lv.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

    	// Header rows carry "section" and fall through both checks, so tapping one does nothing.
    	if (allData != null & !allData.isEmpty()) {
    		
    	if (allType.get(position).equals("user")) {
    		User u = (User) allData.get(position);
    		Intent i = new Intent(this,
    				UserDetailActivity.class);
    		i.putExtra("userName", u.getScreenName());
    		i.putExtra("userId", u.getCodename());
    		startActivity(i);
    	} else if (allType.get(position).equals("game")) {
    		Game p = (Game) allData.get(position);
    		Intent i = new Intent(this,
    				GameDetailActivity.class);
    		i.putExtra("gameName", p.getScreenName());
    		i.putExtra("gameId", p.getCodename());
    		startActivity(i);
    	}
    	}
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu, menu);
    	editsearch = (EditText) menu.findItem(R.id.menu_search).getActionView();
    	    	editsearch.addTextChangedListener(textWatcher);
  		editsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

  			@Override
  			public boolean onEditorAction(TextView v, int actionId,
  					KeyEvent event) {
  				boolean handled = false;
  				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
  					// Blank or whitespace-only text starts no search, but the action is still
  					// reported as handled.
  					query = text;
  					if(query!=null&&!query.trim().isEmpty()){
  						reload(null);
  					}
    				handled = true;
    			}
    			return handled;
    		}

    	});
		MenuItem menuSearch = menu.findItem(R.id.menu_search);
		menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
		    @Override
		    public boolean onMenuItemActionCollapse(MenuItem item) {
		        editsearch.setText("");
		        editsearch.clearFocus();
		        return true;  // Return true to collapse action view
		    }

		    @Override
		    public boolean onMenuItemActionExpand(MenuItem item) {
		        // Focuses the field and forces the soft keyboard open as soon as the search item
		        // expands.
		        editsearch.requestFocus();
		        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		        return true;  // Return true to expand action view
		    }
		});
   
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean value;
        if (item.getItemId() == android.R.id.home) {
        	finish();
            value = true;
        } else value=super.onOptionsItemSelected(item);
        return value;
    }


    public void reload(View v) {
        new SearchTask(this).execute();
    }

    private class SearchTask extends AsyncTask<Void, Void, JSONObject> {
        private Context context;

        private SearchTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            if (query != null)
                return sh.search(query);
            else
                return null;

        }

        @Override
        protected void onPostExecute(final JSONObject json) {
            super.onPostExecute(json);

            // A reply shorter than five characters counts as no result; for example, "{}" has two.
            if (json != null && json.toString().length()>=5) {
                SeparatedListAdapter adapter = new SeparatedListAdapter(MySearchActivity.this);
                // positions must match the new adapter only
                allData.clear();
                // Both lists are cleared only when a reply arrives, so after a failed search the
                // old rows and entries stay matched.
                allType.clear();
                try {
                    Gson gson = new Gson();
                    if(json.has("user")) {
                        String s = json.getString("user");
                        // A value of five characters or fewer, such as "[]", leaves this section
                        // out.
                        if(s != null & s.length()>5){
                        // The array is parsed untyped, and each element is cast to String and
                        // decoded again. Every element must therefore itself be a JSON string
                        // holding a user object; anything else throws into the catch below.
                        ArrayList g = gson.fromJson(s, ArrayList.class);
                        if(!g.isEmpty()){
                        // The header entry comes first so that item indices line up with the rows
                        // after the section title.
                        allData.add("user");
                        allType.add("section");
                        ArrayList<User> u = new ArrayList<User>();
                       for (int i = 0; i < g.size(); i++) {
                        	User us = gson.fromJson((String) g.get(i),
                    				User.class);
                    		u.add(us);
                        	allType.add("user");
                            allData.add(us);
                        }
                        
                        adapter.addSection("Users", new FriendListAdapter2(context,
                                R.layout.friendlist_info, u));
                    }}}
                    // This matches "game" anywhere in the reply text. If the key itself is absent,
                    // getString throws and the catch still installs whatever sections were built.
                    if(json.toString().indexOf("game")!=-1) {
                        String s = json.getString("game");
                        if(s != null & s.length()>5) {
                            ArrayList g = gson.fromJson(s, ArrayList.class);
                            if(!g.isEmpty()){
                            allData.add("game");
                            allType.add("section");
                            ArrayList<Game> p = new ArrayList<Game>();
                           for (int i = 0; i < g.size(); i++) {
                            	Game pp = gson.fromJson((String) g.get(i),
                        				Game.class);
                        		p.add(pp);
                            	allType.add("game");
                                allData.add(pp);
                            }
                            
                            adapter.addSection("Post", new GameListAdapter(context,
                                    R.layout.game_tile, p));}}}
                    setListAdapter(adapter);
                    getSupportActionBar().setSubtitle("'"+query+"'");
                } catch (Exception ignore) {
                	// The adapter is installed even after a parse failure, keeping any sections
                	// added before the error.
                	setListAdapter(adapter);
                	getSupportActionBar().setSubtitle("'"+query+"'");
                	}

                setSupportProgressBarIndeterminateVisibility(false);
            } else {
                Toast.makeText(context, "No result found", Toast.LENGTH_SHORT).show();
                setSupportProgressBarIndeterminateVisibility(false);
            }
        }
    }


	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Lowercased with the default locale, so the query sent to the search is lowercase.
			text=editsearch.getText().toString().toLowerCase(Locale.getDefault());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};


}
