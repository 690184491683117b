/*
 * Binds a list of Mention objects to rows inflated from mentions_view, each showing a profile
 * image loaded through an ImageLoader, the message text and a relative time. The row count and
 * each row come from the list reference passed to the constructor. Each row's child views are
 * found once and cached in a ViewHolder kept in the view's tag, so recycled rows skip
 * findViewById.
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
import com.velremex.object.Mention;
import com.velremex.util.DateUtility;
import com.velremex.util.ImageLoader;

import java.util.Date;
import java.util.List;

public class EventsAdapter extends ArrayAdapter<Mention> {

	private List<Mention> mentions;
	public ImageLoader imageManager;

	public EventsAdapter(Context context, int textViewResourceId,
			List<Mention> post) {
		super(context, textViewResourceId, post);
		this.mentions = post;
		// One loader per adapter, shared by every row's image request.
		imageManager = new ImageLoader(context);

	}

	@Override
	public int getCount() {
		return mentions.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Mention mention = mentions.get(position);

		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so one is inflated and its
		// children cached; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.mentions_view, null);
			holder = new ViewHolder();
			holder.profilePic = (ImageView) convertView
					.findViewById(R.id.mention_image);
			holder.content = (TextView) convertView
					.findViewById(R.id.mention_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.mention_time);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The row is filled only when the mention and all three cached views are non-null;
		// otherwise the view is returned as it was.
		if (mention != null && holder.profilePic != null
				&& holder.content != null && holder.time != null) {
			try {
				// With no image id the loader is skipped and the ImageView keeps whatever image it
				// already held.
				if (mention.getImageid() != null)
					imageManager.DisplayImage(mention.getImageid(),
							holder.profilePic);

				holder.content.setText(mention.getMessage());

				// The timestamp is wrapped in a Date, whose constructor reads it as milliseconds
				// since the epoch, before DateUtility formats the difference.
				holder.time.setText(DateUtility.getDateDifference(new Date(
						mention.getTime())));
			} catch (Exception e) {
				// A failure partway through is printed, and the partly filled row is still
				// returned.
				e.printStackTrace();
			}
		}

		return convertView;
	}

	// Class for capturing the views for optimization
	class ViewHolder {
		public ImageView profilePic;
		public TextView content;
		public TextView time;
	}

}
