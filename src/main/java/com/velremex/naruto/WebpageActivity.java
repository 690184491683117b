/*
 * Shows an HTML string passed in the "source" extra in a WebView, with a menu to reload it or
 * close the screen.
 */
package com.velremex.naruto;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class WebpageActivity extends Activity {
    WebView webView;

    final String mimeType = "text/html";
    final String encoding = "utf-8";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webpage);
        String htmlSource = getIntent().getStringExtra("source");

        webView = (WebView) findViewById(R.id.webview);
        // With a null base URL the page loads as about:blank, and the string is read as UTF-8
        // HTML.
        webView.loadDataWithBaseURL(null, htmlSource, mimeType, encoding, null);

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

        // Each listener returns true to mark the menu click as handled.
        MenuItem item = menu.add("Reload");
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {//Reload the webpage
            public boolean onMenuItemClick(MenuItem item) {
                webView.reload();
                return true;
            }
        });

        item = menu.add("Done");
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return true;
            }
        });

        // Returning true makes the two added items visible in the menu.
        return true;
    }
}
