/*
 * Extends Player with a presence code, a selection flag and a time value. The PRE_ constants name
 * presence codes 0 to 2, but setPresence stores any int without checking it.
 */
package com.velremex.object;

import com.velremex.naruto.games.Player;

public class Buddy extends Player {

	private long time;
	private int presence;
	private boolean selected;

	/**
	 * Has the same value, 2, as PRE_ENGAGED, so the two compare equal wherever either is used.
	 */
	public static final int STATUS_ENGAGED = 2;

	public static final int PRE_OFFLINE = 0;
	public static final int PRE_ONLINE = 1;
	public static final int PRE_ENGAGED = 2;

	public Buddy(String codename, String screen_name) {
		super(codename, screen_name);
	}

	public void setPresence(int presence) {
		this.presence = presence;
	}

	public int getPresence() {
		return presence;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public long getTime() {
		return time;
	}
}
