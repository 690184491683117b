/*
 * Serializable value holder for one game's listing: its name, developer, description, contact
 * details, player count, image reference, category and download link. The constructor sets only
 * the name and screen name; every other field stays null or 0 until its setter runs. Several
 * accessors use names that differ from their fields: codename maps to gamename, players to
 * followers_count, profile image to imageid and download link to link_android.
 */
package com.velremex.object;

import java.io.Serializable;

public class Game implements Serializable {
	/**
	 * Fixed serialization id; changing it stops earlier serialized Game objects from
	 * deserializing.
	 */
	private static final long serialVersionUID = 556909416377099774L;
	private String gamename;
	private String developer;
	private String description;
	private String website;
	private String email;
	private int followers_count;
	private String imageid;
	private String category;
	private String screen_name;
	private String link_android;

	/**
	 * The codename argument goes into gamename, the same field that setCodename and getCodename
	 * use.
	 */
	public Game(String codename, String screen_name) {
		this.gamename = codename;
		this.screen_name = screen_name;
	}

	public void setCodename(String codename) {
		gamename = codename;
	}

	public String getCodename() {
		return gamename;
	}

	public void setScreenName(String screenName) {
		screen_name = screenName;
	}

	public String getScreenName() {
		return screen_name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getWebsite() {
		return website;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setPlayers(int players) {
		this.followers_count = players;
	}

	public int getPlayers() {
		return followers_count;
	}

	public void setProfileImageUrl(String profile_image_url) {
		imageid = profile_image_url;
	}

	public String getProfileImageUrl() {
		return imageid;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setDownloadLink(String d_link) {
		link_android = d_link;
	}

	public String getDownloadLink() {
		return link_android;
	}
}
