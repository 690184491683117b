package com.velremex.util;

import com.velremex.naruto.games.Player;

import java.io.Serializable;

/**
 * An update to send to the server; Serializable so it can wait in the database's update queue
 * while offline.
 */
public class UpdateRequest implements Serializable {

	/**
	 * Fixed, so queued requests still read back after the class changes.
	 */
	private static final long serialVersionUID = -4625412869510432517L;

	/**
	 * Selects which of the fields below apply; the others are ignored.
	 */
	public UpdateType updateType;
	/** HIGHSCORE: the new score. */
	public int score;
	/** FOLLOW_UNFOLLOW: the user to follow or unfollow. */
	public Player user;
	/** FOLLOW_UNFOLLOW: true to follow, false to unfollow. */
	public boolean someBool;

	public UpdateRequest(UpdateType updateType) {
		this.updateType = updateType;
	}

	public UpdateType getUpdateType() {
		return updateType;
	}
}
