package com.velremex.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.velremex.naruto.games.Player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Sends an UpdateRequest for the given account off the UI thread and toasts the outcome. When
 * offline the request is serialized into the database's update queue instead (FlushQueueTask
 * works the queue off later).
 */
public class UpdateStatusTask extends AsyncTask<UpdateRequest, Void, UpdateResponse> {

	private Context context;
	private Player account;

	/**
	 * The view argument is not used; every caller passes null.
	 */
	public UpdateStatusTask(Context context, View view, Player account) {
		this.context = context;
		this.account = account;
	}

	@Override
	protected UpdateResponse doInBackground(UpdateRequest... params) {
		UpdateRequest request = params[0];

		// Offline, the request is stored instead of sent. Success here means queued, not
		// delivered.
		if (!new NetworkHelper(context).isOnline()) {
			UpdateResponse response = new UpdateResponse(request.updateType);
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Serializes the whole request, so every field it holds must be Serializable.
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(request);
				// Closed before toByteArray, so the buffered bytes reach bos.
				oos.close();
				VelremexDB.getInstance(context).persistUpdate(bos.toByteArray());
				response.setMessage("Offline: the update is queued");
				response.setSuccess();
			} catch (IOException e) {
				// e.g. a request holding a user, which is not Serializable
				response.setMessage("Offline: the update could not be queued");
				response.setFailure();
			}
			return response;
		}

		// Online calls act as account, so account must be non-null on this path.
		VelremexHelper helper = new VelremexHelper(context, account.getCodename());
		switch (request.updateType) {
		case HIGHSCORE:
			return helper.postScore(request);
		case FOLLOW_UNFOLLOW:
			UpdateResponse response = new UpdateResponse(request.updateType);
			try {
				helper.followUnfollowUser(request.user, request.someBool);
				response.setMessage((request.someBool ? "Following " : "Unfollowed ")
						+ request.user.getCodename());
				response.setSuccess();
			} catch (Exception e) {
				response.setMessage("Couldn't update: " + e.getMessage());
				response.setFailure();
			}
			return response;
		default:
			// Other types send nothing and show no toast.
			return null;
		}
	}

	@Override
	protected void onPostExecute(UpdateResponse result) {
		// A null result or message shows no toast.
		if (result != null && result.getMessage() != null)
			Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
