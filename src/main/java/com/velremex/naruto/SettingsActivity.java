package com.velremex.naruto;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Edits the "sound" and "music" preferences (default SharedPreferences) that SoundManager and
 * MusicManager read.
 */
public class SettingsActivity extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen comes from the XML. This call is deprecated, hence the suppressed warning.
		addPreferencesFromResource(R.xml.preferences);
	}
}
