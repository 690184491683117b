/*
 * Serializable record of one post: its author's codename and screen name, message, time, id, reply
 * target, favourite flag, source, image id and like count. The five-argument constructor sends
 * each value through its setter. The empty constructor leaves every field at its Java default
 * except likes, which is set to 0 explicitly.
 */
package com.velremex.object;

import java.io.Serializable;

public class Post implements Serializable {

	/**
	 * Fixed serialization id; changing it makes Post data serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 7212814650741996876L;

	private int type;
	private String codename;
	private String message;
	private long time;
	private String screen_name;
	private long id;
	private String replycodename;
	private boolean favourite;
	private long replyid;
	private String source;
	private String imageid;
	private int likes = 0;

	public Post() {}

	/**
	 * Type, reply fields, source, image id and favourite are not set here, so they stay null, 0 or
	 * false until their setters run.
	 */
	public Post(long id, String codename, String screen_name, String message,
			long time) {
		setId(id);
		setCodename(codename);
		setScreenName(screen_name);
		setMessage(message);
		setTime(time);
	}

	public void setCodename(String codename) {
		this.codename = codename;
	}

	public String getCodename() {
		return codename;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setScreenName(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getScreenName() {
		return screen_name;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/**
	 * The value is kept in replycodename, which getInReplyToScreenName returns unchanged.
	 */
	public void setInReplyToScreenName(String inReplyToScreenName) {
		replycodename = inReplyToScreenName;
	}

	public String getInReplyToScreenName() {
		return replycodename;
	}

	public void setFavorited(boolean favorited) {
		favourite = favorited;
	}

	public boolean isFavorited() {
		return favourite;
	}

	/**
	 * Returns replyid, which is 0 for objects built by either constructor.
	 */
	public long getInReplyToStatusId() {
		return replyid;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public void setImageid(String imageid) {
		this.imageid = imageid;
	}

	public String getImageid() {
		return imageid;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getLikes() {
		return likes;
	}
}
