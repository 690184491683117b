package com.velremex.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.velremex.naruto.R;

/**
 * The looping background music, shared by all screens; plays only while the "music"
 * preference is on (default on).
 */
public class MusicManager {

	/**
	 * One player for the whole app, kept across screens until release().
	 */
	private static MediaPlayer player;

	/**
	 * Starts (or resumes) the music; does nothing when it is already playing. There is one
	 * track, so music only names it.
	 */
	public static void start(Context context, int music) {
		if (!Utils.ReadBoolean(context, "music", true))
			return;
		if (player == null) {
			// Application context, so the player holds no reference to the screen that started it.
			player = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
			// no player, no music
			if (player == null)
				return;
			player.setLooping(true);
		}
		if (!player.isPlaying())
			player.start();
	}

	public static void pause() {
		if (player != null && player.isPlaying())
			player.pause();
	}

	public static void release() {
		if (player != null) {
			player.release();
			// A released player can't be used again. Clearing it lets the next start() make a new
			// one.
			player = null;
		}
	}
}
