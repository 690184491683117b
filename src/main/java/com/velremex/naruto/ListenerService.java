/*
 * Runs a timer thread that asks the server for the saved player's mentions at once and then every
 * 30 seconds. Bound activities register MentionCollectorListener callbacks through the binder.
 * With listeners registered, each poll stores the result for them to fetch and pings every
 * listener; with none, it posts notifications instead. The listeners list doubles as the lock for
 * latestResult, so a fetch and a poll never interleave. The timer stops in onDestroy.
 */
package com.velremex.naruto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.velremex.object.Mention;
import com.velremex.util.Settings;
import com.velremex.util.VelremexHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls the player's mentions while a player is saved and hands the latest result to the bound
 * activities through the {@link MentionCollectorApi} contract. With no activity bound, challenges
 * (type 3) and tournament invites (type 2) become notifications that open the main menu.
 */
public class ListenerService extends Service {

	private static final long PERIOD = 30 * 1000;
	private static final String CHANNEL = "invites";

	private final List<MentionCollectorListener> listeners = new ArrayList<MentionCollectorListener>();
	/**
	 * Starts empty, so a fetch before the first poll gets an empty result rather than null.
	 */
	private MentionSearchResult latestResult = new MentionSearchResult();
	private Timer timer;

	private final MentionCollectorApi.Stub apiEndpoint = new MentionCollectorApi.Stub() {

		// A result is offered once: the screen that reads it shows it, later readers get none.
		public MentionSearchResult getLatestResult() {
			synchronized (listeners) {
				MentionSearchResult result = latestResult;
				latestResult = new MentionSearchResult();
				return result;
			}
		}

		public void addListener(MentionCollectorListener listener) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}

		public void removeListener(MentionCollectorListener listener) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer("ListenerService");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				collect();
			}
		}, 0, PERIOD);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return apiEndpoint;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void collect() {
		// With no saved player the poll is skipped, and the timer tries again next period.
		if (Settings.getPlayer(this) == null)
			return;
		MentionSearchResult result = new VelremexHelper(this).getMentions();
		synchronized (listeners) {
			// with no screen bound, the invites are offered by notification instead
			if (listeners.isEmpty())
				notifyInvites(result);
			else
				latestResult = result;
			// Listeners are called while the lock is held; a RemoteException from one, such as a
			// dead binder, is logged and the rest are still called.
			for (MentionCollectorListener listener : listeners) {
				try {
					listener.handleMentionsUpdated();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void notifyInvites(MentionSearchResult result) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Channels exist only from API 26 on; creating the same channel again on later polls does
		// not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		for (Mention m : result.getTweets()) {
			if (m.getType() != 3 && m.getType() != 2)
				continue;
			Intent i = new Intent(this, MainMenuActivity.class);
			i.putExtra("mention", m);
			i.putExtra("gameid", m.getMessage());
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The mention time, truncated to int, serves as both request code and notification id,
			// so a mention seen again on a later poll replaces its earlier notification instead of
			// stacking.
			PendingIntent pi = PendingIntent.getActivity(this, (int) m.getTime(), i,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL)
					: new Notification.Builder(this);
			nm.notify((int) m.getTime(), builder.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(m.getType() == 3 ? "Challenge" : "Tournament Invite")
					.setContentText("@" + m.getRef_codename()).setContentIntent(pi).setAutoCancel(true).build());
		}
	}
}
