/*
 * Background task that computes a cutoff one week before the current time and asks the shared
 * database to remove statuses and users older than that cutoff.
 */
package com.velremex.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Removes statuses and users older than a week
 */
public class CleanupTask extends AsyncTask<Void, Void, Void> {
	/**
	 * 24*60*60*1000 = 86,400,000 ms, so WEEK is 604,800,000 ms.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000;
	private static final long WEEK = 7 * DAY;
	private static final long MILLIS = 1000;
	private final Context context;

	public CleanupTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		long tOld = System.currentTimeMillis() - WEEK;

		VelremexDB tdb = VelremexDB.getInstance(context.getApplicationContext());
		tdb.cleanStatusesAndUsers(tOld);

		return null;
	}
}
