/*
 * Signs a player in. The codename field accepts only letters, digits and underscores, and both
 * fields must be non-empty before a worker thread posts them to the login URL. processData then
 * parses the JSON reply. On success it stores the decoded Player, marks the session online and
 * replaces this screen with the main menu; any other reply, or a parse failure, shows a login
 * error. The non-cancellable progress dialog is shown before the request and closed only from
 * processData, so it stays up until the reply is handled.
 */
package com.velremex.naruto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velremex.naruto.games.Player;
import com.github.kevinsawicki.http.HttpRequest;
import com.velremex.util.Settings;
import com.velremex.util.Utils;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	private ProgressDialog progressDialog;
	private Context context;
	private String url;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		context = this;
		// The endpoint is a base URL plus a string resource. If it comes out empty, the login
		// button does nothing after the field checks.
		url = Utils.GetURL(this)
				+ getString(R.string.login_url);
		//We will use only a-zA-Z0-9_ as valid codename characters.
		final EditText codename = (EditText) findViewById(R.id.login_codename);
		// Returning "" drops the whole inserted chunk when any one character is invalid, while
		// null keeps it unchanged; pasting "ab-c" inserts nothing. Character.isLetterOrDigit also
		// accepts non-ASCII letters and digits such as 'é'.
		InputFilter filter = new InputFilter() { 
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
		            for (int i = start; i < end; i++) {
		                    if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '_') { 
		                            return ""; 
		                    } 
		            } 
		            return null; 
		    } 
		};
		codename.setFilters(new InputFilter[] { filter });
		final EditText password = (EditText) findViewById(R.id.login_password);
		Typeface tf = Typeface.createFromAsset(getAssets(), "tempsitc.ttf");
		// Not cancellable, so the user can't dismiss it mid-request; only processData closes it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		TextView text = (TextView) findViewById(R.id.codename);
		text.setTypeface(tf);
		TextView text1 = (TextView) findViewById(R.id.password);
		text1.setTypeface(tf);
		TextView text2 = (TextView) findViewById(R.id.link_to_register);
		text2.setTypeface(tf);
		text2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						RegisterActivity.class);
				startActivity(i);
				// Finishing here keeps the login screen off the back stack when moving to
				// registration.
				finish();
			}
		});
		Button button = (Button) findViewById(R.id.btnLogin);
		button.setTypeface(tf);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if ("".equals(codename.getText().toString())) {
					Toast.makeText(LoginActivity.this.getApplicationContext(),
							getString(R.string.enter_codename),
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(password.getText().toString())) {
					Toast.makeText(LoginActivity.this.getApplicationContext(),
							getString(R.string.enter_password),
							Toast.LENGTH_SHORT).show();
				} else {
					if (url.length() > 0) {
						if (Utils.hasConnection(context)) {
							progressDialog.show();
							final Thread mThread = new Thread() {

								public void run() {
									// Runs on a worker thread because a network call on the UI
									// thread is not allowed.
									// The values go in a POST form body, so the password stays out of the URL.
									String response = "";
									try {
										response = HttpRequest.post(url).form("codename", codename.getText())
												.form("source", "naruto").form("password", password.getText()).body();
									} catch (HttpRequest.HttpRequestException e) {
										// A network failure leaves the response empty: processData's catch
										// cancels the dialog and shows the login error.
									}
									// Called from the worker thread, so every UI change inside
									// processData goes through runOnUiThread.
									processData(response);
								}
							};
							mThread.start();
						} else {
							Toast.makeText(LoginActivity.this.getApplicationContext(),
								getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/**
	 * An empty or non-JSON body, or a reply without "result", throws into the catch below; this is
	 * also how network failures end up as a login error. A reply is accepted only when "result" is
	 * exactly "success", and its "data" field must be a JSON string that Gson can map onto Player.
	 */
	private synchronized void processData(final String result) {
		try {
			// parse data here
			JSONObject msg = new JSONObject(result);
			if (msg.getString("result").equals("success")) {
				String s = msg.getString("data");
				Gson gson = new Gson();
				final Player p = gson.fromJson(s, Player.class);
				Settings.savePlayer(p, this);
				// Set only after the player has been saved, so the main menu sees both.
				Settings.online = true;
				Intent i = new Intent(getApplicationContext(),
						MainMenuActivity.class);
				startActivity(i);
				finish();
			} else {
				// login error
				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_error), Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			// Runs after both branches, closing the dialog on success and on a refused login
			// alike.
			runOnUiThread(new Runnable() {

				public void run() {
					progressDialog.cancel();
				}
			});
		} catch (Exception e) {
			runOnUiThread(new Runnable() {

				public void run() {
					progressDialog.cancel();
					Toast.makeText(LoginActivity.this,
							getString(R.string.login_error), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
