package com.velremex.object;

/**
 * A post addressed to the player. ref_codename names the player it is about (the follower,
 * the challenger); amount is the coins it carries (a tournament fee, a coin mention).
 */
public class Mention extends Post {

	/**
	 * Fixed, so serialized mentions still read back after the class changes.
	 */
	private static final long serialVersionUID = 3918266541012850217L;

	private String ref_codename;
	private long amount;

	public String getRef_codename() {
		return ref_codename;
	}

	public long getAmount() {
		return amount;
	}
}
