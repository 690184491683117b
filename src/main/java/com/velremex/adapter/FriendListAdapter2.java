/*
 * Binds User objects to rows inflated from the friendlist_info layout, showing a profile image
 * through an ImageLoader, the screen name and the codename. The count and the rows come from the
 * list reference passed in. Child views are cached once per inflated row in a ViewHolder stored in
 * the tag and reused when Android hands the row back.
 */
package com.velremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.naruto.R;
import com.velremex.object.User;
import com.velremex.util.ImageLoader;

import java.util.List;

public class FriendListAdapter2 extends ArrayAdapter<User> {

	private List<User> users;
	public ImageLoader imageManager;

	public FriendListAdapter2(Context context, int textViewResourceId,
			List<User> users) {
		super(context, textViewResourceId, users);
		this.users = users;
		imageManager = new ImageLoader(context);

	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		User user = users.get(position);

		ViewHolder holder = null;
		// Inflate and cache the children only for a fresh row; a recycled row brings its holder in
		// its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.friendlist_info, null);
			holder = new ViewHolder();
			holder.profilePic = (ImageView) convertView
					.findViewById(R.id.frnd_image);
			holder.userName = (TextView) convertView
					.findViewById(R.id.frnd_name);
			holder.name = (TextView) convertView.findViewById(R.id.frnd_code);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Binding happens only when the user and all three views exist; otherwise the row is
		// returned untouched.
		if (user != null && holder.profilePic != null && holder.userName != null
				&& holder.name != null) {
			try {
				// Without an image URL the loader is not called, so the ImageView keeps its old
				// image.
				if (user.getProfileImageUrl() != null)
					imageManager.DisplayImage(user.getProfileImageUrl(),
							holder.profilePic);

				holder.userName.setText(user.getScreenName());

				holder.name.setText(user.getCodename());
			} catch (Exception e) {
				// Any exception is printed and the row returned as far as it was filled.
				e.printStackTrace();
			}
		}

		return convertView;
	}

	// Class for capturing the views for optimization
	private static class ViewHolder {
		public ImageView profilePic;
		public TextView userName;
		public TextView name;
	}

}
