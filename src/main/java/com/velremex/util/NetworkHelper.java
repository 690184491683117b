package com.velremex.util;

import android.content.Context;

/**
 * Tells whether a network connection is up.
 */
public class NetworkHelper {

	private Context context;

	public NetworkHelper(Context context) {
		this.context = context;
	}

	/**
	 * Same answer as Utils.hasConnection for the stored context.
	 */
	public boolean isOnline() {
		return Utils.hasConnection(context);
	}
}
