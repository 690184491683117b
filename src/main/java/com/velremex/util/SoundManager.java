/*
 * Loads five clips into a SoundPool once, at construction, and plays them by key through the beep,
 * play, move, win and lose shortcuts. playSound first checks the stored "sound" preference, which
 * defaults to on. It then scales the volume to the current level of the music stream.
 */
package com.velremex.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.velremex.naruto.R;

import java.util.HashMap;

public class SoundManager {

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private Context mContext;

	/**
	 * Keys into soundPoolMap, not the pool's own sound ids; those ids come from load and are
	 * stored as the map values.
	 */
	private static final Integer BEEP = 0;
	private static final Integer PLAY = 1;
	private static final Integer WIN = 2;
	private static final Integer LOSE = 3;
	private static final Integer MOVE = 4;

	public SoundManager(Context theContext) {
		mContext = theContext;
		initSounds();
	}

	private void initSounds() {
		// Allows at most 4 clips to play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(BEEP, soundPool.load(mContext, R.raw.beep, 1));
		soundPoolMap.put(PLAY, soundPool.load(mContext, R.raw.play, 1));
		soundPoolMap.put(MOVE, soundPool.load(mContext, R.raw.movepiece, 1));
		soundPoolMap.put(WIN, soundPool.load(mContext, R.raw.win, 1));
		soundPoolMap.put(LOSE, soundPool.load(mContext, R.raw.lose, 1));
	}

	public void playSound(int sound) {
		if (Utils.ReadBoolean(mContext, "sound", true)) {
			AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Ratio of the current to the maximum stream volume; for example, level 9 of 15 gives
			// 0.6, which is used for both left and right.
			float volume = streamVolumeCurrent / streamVolumeMax;
			// For any int other than 0 to 4, get returns null and unboxing it throws
			// NullPointerException, so only the key constants should be passed.
			soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
		}
	}

	public void beep() {
		playSound(BEEP);
	}

	public void play() {
		playSound(PLAY);
	}
	
	public void move() {
		playSound(MOVE);
	}

	public void win() {
		playSound(WIN);
	}

	public void lose() {
		playSound(LOSE);
	}
}
