/*
 * Handles new-account sign-up: it collects codename, screen name, phone and password, with the
 * codename restricted to letters, digits and underscores and the phone prefilled with the SIM
 * country's calling code. The register button validates the fields, then posts them as a form on a
 * worker thread, and processData acts on the server's reply text. A successful reply creates a
 * local Player with starting counts, saves it in Settings, marks the app online and opens the main
 * menu.
 */
package com.velremex.naruto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.naruto.games.Player;
import com.github.kevinsawicki.http.HttpRequest;
import com.velremex.util.Settings;
import com.velremex.util.Utils;

public class RegisterActivity extends Activity {
	
	EditText codename, name, phone, password;
	
	private ProgressDialog progressDialog;
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register_view);
		
		// The endpoint is the base URL from Utils plus a path resource; if the result is empty,
		// the register button does nothing.
		url = Utils.GetURL(this) + getString(R.string.register_url);
		

		codename = (EditText) findViewById(R.id.register_codename);
		// Only letters, digits and underscores are allowed in a codename
		InputFilter filter = new InputFilter() {
			// Any disallowed character rejects the whole inserted chunk: returning "" drops it,
			// and returning null keeps the input as typed. Pasting "ab-c" inserts nothing, while
			// "ab_c" is kept. Character.isLetterOrDigit also accepts non-ASCII letters such as
			// "é".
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

		// Importing all assets like buttons, text fields
		password = (EditText) findViewById(R.id.register_password);
		phone = (EditText) findViewById(R.id.register_phone);
		
		String c = GetCountryZipCode();
		// The "+" prefix is added only when the lookup matched. If the array held "44,GB" and the
		// SIM reported "gb", the field would start as "+44".
		if ( c.length() > 0){
			phone.setText("+"+GetCountryZipCode());
		}
		
		name = (EditText) findViewById(R.id.register_screen_name);
	
		progressDialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while the request is still running.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));

		Typeface tf = Typeface.createFromAsset(getAssets(), "tempsitc.ttf");
		TextView codenameLabel = (TextView) findViewById(R.id.codename);
		codenameLabel.setTypeface(tf);

		TextView passwordLabel = (TextView) findViewById(R.id.password);
		passwordLabel.setTypeface(tf);

		TextView screenNameLabel = (TextView) findViewById(R.id.screen_name);
		screenNameLabel.setTypeface(tf);
		
		TextView phoneLabel = (TextView) findViewById(R.id.phone);
		phoneLabel.setTypeface(tf);
		
		TextView loginLink = (TextView) findViewById(R.id.link_to_login);
		loginLink.setTypeface(tf);

		loginLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Switching to Login Screen/closing register screen
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				finish();
			}
		});

		// Register Button Click event
		Button button = (Button) findViewById(R.id.btnRegister);
		button.setTypeface(tf);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fields are checked in this order, and only the first empty one gets a toast.
				if ("".equals(codename.getText().toString())) {
					Toast.makeText(getApplicationContext(), getString(R.string.enter_codename), Toast.LENGTH_SHORT).show();
				} else if ("".equals(name.getText().toString())) {
					Toast.makeText(getApplicationContext(), getString(R.string.enter_screen_name), Toast.LENGTH_SHORT).show();
				} else if ("".equals(phone.getText().toString())) {
					Toast.makeText(getApplicationContext(), getString(R.string.enter_number), Toast.LENGTH_SHORT).show();
				} else if ("".equals(password.getText().toString())) {
					Toast.makeText(getApplicationContext(), getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
				} else {
					if (url.length() > 0) {
						if (Utils.hasConnection(RegisterActivity.this)) {
							progressDialog.show();
							// The HTTP call runs off the UI thread; the dialog blocks input
							// meanwhile.
							final Thread mThread = new Thread() {
								public void run() {
									// The values go in a POST form body, so the password stays out of the URL.
									String response = "";
									try {
										response = HttpRequest.post(url).form("codename", codename.getText())
												.form("password", password.getText()).form("screen_name", name.getText())
												.form("source", "naruto").form("phone_number", phone.getText()).body();
									} catch (HttpRequest.HttpRequestException e) {
										// A network failure leaves the response empty, which processData reports as
										// a registration error.
									}
									
									// The dialog is dismissed on the UI thread before the reply is
									// processed.
									runOnUiThread(new Runnable() {
										public void run() {
											progressDialog.cancel();
											progressDialog.hide();
										}
									});
									// processData runs on this worker thread and posts its toasts
									// through runOnUiThread.
									processData(response);
								}
							};
							mThread.start();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Each array entry is expected as "code,ISO" and must contain a comma, because g[1] is read.
	 * The upper-cased SIM country ISO is compared with the trimmed second field, and the first
	 * match returns its first field untrimmed. When nothing matches, the result is "".
	 */
	String GetCountryZipCode(){
	    String CountryID= "";
	    String CountryZipCode="";

	    TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	    CountryID= manager.getSimCountryIso().toUpperCase();
	    String[] rl=this.getResources().getStringArray(R.array.CountryCodes);
	    for(int i=0;i<rl.length;i++){
	        String[] g=rl[i].split(",");
	        if(g[1].trim().equals(CountryID.trim())){
	            CountryZipCode=g[0];
	            break;
	        }
	    }
	    return CountryZipCode;
	}

	/**
	 * Success is detected only by the reply starting with "Registration is successful!". Any other
	 * text, including the empty string left by a network failure, shows register_error. If
	 * processing throws, the same message is shown with the reply appended.
	 */
	private synchronized void processData(final String result) {
		try {
			if (result.startsWith("Registration is successful!")) {
				final String cname = codename.getText().toString();
				final String sname = name.getText().toString();
				// The saved player is built locally from the typed values, starting with 0
				// followers, 0 following, 1 game and 0 posts rather than values from the server.
				final Player p = new Player(cname, sname);
				p.setFollowers(0);
				p.setFollowing(0);
				p.setGames(1);
				p.setPostCount(0);
				Settings.savePlayer(p, RegisterActivity.this);
				
				// This is the same flag SplashActivity sets for a stored player.
				Settings.online = true;
				
				final Intent i = new Intent(getApplicationContext(), MainMenuActivity.class);
				startActivity(i);

				// Finishing keeps the registration screen off the back stack.
				finish();
			} else {
				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(RegisterActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(RegisterActivity.this, getString(R.string.register_error) + "cause: " + result, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}
}
