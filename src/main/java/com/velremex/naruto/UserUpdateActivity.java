/*
 * Displays the saved player's current image and lets the user pick a new one with
 * ACTION_GET_CONTENT. The chosen stream is decoded to a Bitmap on the UI thread, then uploaded on
 * a background task under the name codename plus ".jpg". Only a non-null URL from postPicture is
 * written into the saved player and shows the new bitmap; otherwise the old image stays.
 */
package com.velremex.naruto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.velremex.naruto.games.Player;
import com.velremex.util.ImageLoader;
import com.velremex.util.Settings;
import com.velremex.util.VelremexHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Changes the player's picture: one chosen on the device is uploaded (postPicture) and its URL
 * becomes the saved player's image.
 */
public class UserUpdateActivity extends SherlockActivity {

	/**
	 * Request code checked in onActivityResult to tell this pick from other results.
	 */
	private static final int PICK_IMAGE = 1;

	private ImageView iv;
	private VelremexHelper sh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update);
		sh = new VelremexHelper(this);

		iv = (ImageView) findViewById(R.id.profile_image);
		Player player = Settings.getPlayer(this);
		if (player.getProfileImageUrl() != null)
			new ImageLoader(this).DisplayImage(player.getProfileImageUrl(), iv);
	}

	/**
	 * Button of user_update: picks an image on the device.
	 */
	public void choosePicture(View v) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		startActivityForResult(i, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or any result but RESULT_OK, changes nothing.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
			final Bitmap bitmap;
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				// An unreadable stream ends here without an upload.
				return;
			}
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					return sh.postPicture(bitmap, params[0]);
				}

				@Override
				protected void onPostExecute(String url) {
					if (url != null) {
						// The saved player is read again, its image URL changed and the whole
						// player saved back.
						Player player = Settings.getPlayer(UserUpdateActivity.this);
						player.setProfileImageUrl(url);
						Settings.savePlayer(player, UserUpdateActivity.this);
						iv.setImageBitmap(bitmap);
					}
				}
			}.execute(Settings.getPlayer(this).getCodename() + ".jpg");
		}
	}
}
