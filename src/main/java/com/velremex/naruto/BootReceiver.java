/*
 * Starts ListenerService whenever this receiver gets a broadcast, replacing the incoming intent
 * with one aimed at the service.
 */
package com.velremex.naruto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent = new Intent(context, ListenerService.class);
        context.startService(intent);
	}

}
