/*
 * Plain profile holder for a user account. The constructors chain: the three-argument form calls
 * the two-argument one, which calls the one-argument one, which calls the empty one, and each step
 * adds one field through its setter. Counts start at 0 and strings at null until they are set.
 */
package com.velremex.object;

public class User {
	/**
	 * Protected, so subclasses and classes in the same package can read and write these fields
	 * directly without going through the setters.
	 */
	protected String codename;
	protected String screen_name;
	protected String status;
	protected String email;
	protected String location;
	protected int following_count;
	protected int followers_count;
	protected int games_count;
	protected int post_count;
	protected String phone_number;
	protected String imageid;

	public User() {}

	public User(String codename) {
		this();
		setCodename(codename);
	}

	public User(String codename, String screen_name) {
		this(codename);
		setScreenName(screen_name);
	}

	public User(String codename, String screen_name, String status) {
		this(codename, screen_name);
		setStatus(status);
	}

	public void setCodename(String codename) {
		this.codename = codename;
	}

	public String getCodename() {
		return codename;
	}

	public void setScreenName(String screenName) {
		screen_name = screenName;
	}

	public String getScreenName() {
		return screen_name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Following and followers are separate counters, following_count and followers_count; setting
	 * one leaves the other unchanged.
	 */
	public void setFollowing(int following) {
		following_count = following;
	}

	public int getFollowing() {
		return following_count;
	}

	public void setFollowers(int followers) {
		followers_count = followers;
	}

	public int getFollowers() {
		return followers_count;
	}

	public void setGames(int games) {
		games_count = games;
	}

	public int getGames() {
		return games_count;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setPostCount(int postCount) {
		post_count = postCount;
	}

	public int getPostCount() {
		return post_count;
	}

	public void setPhoneNumber(String phoneNumber) {
		phone_number = phoneNumber;
	}

	public String getPhoneNumber() {
		return phone_number;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * The value is stored in imageid and returned as given by getProfileImageUrl.
	 */
	public void setProfileImageUrl(String profile_image_url) {
		imageid = profile_image_url;
	}

	public String getProfileImageUrl() {
		return imageid;
	}
}
