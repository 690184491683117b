/*
 * Declares twelve constants and no fields or methods.
 */
package com.velremex.util;

public enum UpdateType  {
	/**
	 * Declaration order sets each constant's ordinal, so reordering changes ordinals.
	 */
	UPDATE,
	RETWEET,
	FAVORITE,
	HIGHSCORE,
	UPLOAD_PIC,
	LATER_READING,
	QUEUED,
	REPORT_AS_SPAMMER,
	FOLLOW_UNFOLLOW,
	DELETE_STATUS,
	ADD_GAME,
	REMOVE_GAME
}
