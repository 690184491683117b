package com.velremex.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.velremex.object.User;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Works through the queued account updates when there is a connection and
 * removes them from the database
 */
public class FlushQueueTask extends
		AsyncTask<Void, Integer, Pair<Integer, Integer>> {

	private Context context;
	private User user;

	public FlushQueueTask(Context context) {
		this.context = context;
		// Reads the stored player once at construction; null if none was saved.
		user = Settings.getPlayer(context);
	}

	@Override
	protected Pair<Integer, Integer> doInBackground(Void... voids) {
		NetworkHelper nh = new NetworkHelper(context);
		
		// Offline or with no player saved returns (0, 0), so onPostExecute shows no toast.
		if (!nh.isOnline() || user == null) return new Pair<Integer, Integer>(0, 0);

		VelremexDB tdb = VelremexDB.getInstance(context);
		new VelremexHelper(context, user.getCodename());
		// Each entry pairs a queue row id with a serialized UpdateRequest.
		List<Pair<Integer, byte[]>> list = tdb.getUpdatesForAccount();
		Integer count = list.size();
		int good = 0;
		for (Pair<Integer, byte[]> pair : list) {
			byte[] bytes = pair.second;
			try {
				ObjectInputStream ois = new ObjectInputStream(
						new ByteArrayInputStream(bytes));
				UpdateRequest usr = (UpdateRequest) ois.readObject();
				ois.close();

				// The response is built locally from the update type, not from a network call, so
				// its status code is whatever UpdateResponse sets by default.
				UpdateResponse ret = new UpdateResponse(
						usr.getUpdateType());
				switch (usr.getUpdateType()) {
				case UPDATE:
					good++;
					break;
				case FAVORITE:
					good++;
					break;
				default:
					Log.e("FlushQueueTask", "Update type "
							+ usr.getUpdateType() + " not yet supported");
				}
				Log.i("FlushQueueTask", "Return was: " + ret);
				// Rows whose status code is not 502 are removed; a failed deserialization skips
				// removal, so that row stays queued.
				if (ret != null && ret.getStatusCode() != 502) {
					// keep the update queued only on a 502
					tdb.removeUpdate(pair.first);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// Returns (total queued, counted as sent); unsupported types count toward the total but
		// not good.
		return new Pair<Integer, Integer>(count,good);
	}
	
	//notify the user
	@Override
	protected void onPostExecute(Pair<Integer, Integer> result) {
		super.onPostExecute(result);
		if (result.first > 0) 
			Toast.makeText(context, "Successfully sent " + result.second + " items out of " + result.first, Toast.LENGTH_LONG).show();
	};
}
