package com.velremex.util;

import java.util.List;

/**
 * A list together with how many entries came from the original source and how many were added
 * (e.g. filled up from the database).
 */
public class MetaList<T> {

	private List<T> list;
	private int numOriginal;
	private int numAdded;

	/**
	 * The counts are kept as given; nothing checks them against the list's size.
	 */
	public MetaList(List<T> list, int numOriginal, int numAdded) {
		this.list = list;
		this.numOriginal = numOriginal;
		this.numAdded = numAdded;
	}

	public List<T> getList() {
		return list;
	}

	public int getNumAdded() {
		return numAdded;
	}

	@Override
	public String toString() {
		// Needs a non-null list.
		return "MetaList{size=" + list.size() + ", numOriginal=" + numOriginal
				+ ", numAdded=" + numAdded + "}";
	}
}
