package com.velremex.util;

/**
 * Which slice of a list to ask the server for: entries newer than sinceId, from start, at most
 * count of them.
 */
public class Paging {

	private long sinceId;
	/**
	 * No setter here, so start stays 0.
	 */
	private int start;
	private int count;

	/**
	 * Setters return this for chaining, e.g. new Paging().sinceId(id).setCount(20).
	 */
	public Paging sinceId(long sinceId) {
		this.sinceId = sinceId;
		return this;
	}

	public Paging setCount(int count) {
		this.count = count;
		return this;
	}

	public long getSinceId() {
		return sinceId;
	}

	public int getStart() {
		return start;
	}

	public int getCount() {
		return count;
	}
}
