package com.velremex.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velremex.naruto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after another, each under a header row with its title. Position
 * 0 is the first header, its items follow, then the next header, and so on. Each section has
 * its own view types, so rows of different sections are never recycled into each other.
 */
public class SeparatedListAdapter extends BaseAdapter {

	/**
	 * Shared by the headers of every section; section item types start at 1.
	 */
	private static final int TYPE_SECTION_HEADER = 0;

	private final LayoutInflater inflater;
	private final List<String> titles = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String title, Adapter adapter) {
		titles.add(title);
		sections.add(adapter);
		// a change in a section (e.g. a bought item removed) changes this list too
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			// A section covers its items plus one header row. E.g. sections of 2 and 3 items fill
			// positions 0-2 and 3-6.
			int size = adapter.getCount() + 1;
			if (position == 0)
				return titles.get(i);
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		// Positions at or past getCount() fall through every section.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Slot 0 is the header. Each section's types are offset by the type counts of the sections
		// before it. E.g. sections with 1 and 2 types use 1 and 2-3.
		int total = 1;
		for (Adapter adapter : sections)
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE; it is returned for a position past the end.
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Header rows are disabled, so not every row is.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers can't be clicked or selected; every item row is enabled.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				// A recycled view here is always a header, since the list only hands back views of
				// the same type.
				if (convertView == null)
					convertView = inflater.inflate(R.layout.list_header, parent, false);
				((TextView) convertView.findViewById(R.id.list_header_title))
						.setText(titles.get(i));
				return convertView;
			}
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The flat position, headers included; it shifts when a section grows or shrinks.
		return position;
	}
}
