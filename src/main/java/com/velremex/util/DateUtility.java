/*
 * Turns the time since a date into a phrase, dividing down from seconds to minutes, hours and days
 * and adding "s" for every count but 1.
 */
package com.velremex.util;

import java.util.Date;

public class DateUtility {

	/**
	 * How long ago the date was, e.g. "5 minutes ago".
	 */
	public static String getDateDifference(Date date) {
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60)
			return "just now";
		long minutes = seconds / 60;
		if (minutes < 60)
			return ago(minutes, "minute");
		// For example, 7,200 seconds gives 120 minutes, then 2 hours, then "2 hours ago".
		long hours = minutes / 60;
		if (hours < 24)
			return ago(hours, "hour");
		return ago(hours / 24, "day");
	}

	private static String ago(long n, String unit) {
		return n + " " + unit + (n == 1 ? "" : "s") + " ago";
	}
}
