/*
 * List adapter for address-bar suggestions: setItems replaces the whole backing list, and each row
 * then shows one BookmarkEntry's title and URL. Rows reuse a SuggestionViewHolder stored as the
 * row view's tag, which SuggestionClickListener later reads to get the URL text.
 */
package com.velvilix.videoplusbrowser.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.bookmarkHistory.BookmarkEntry;

import java.util.ArrayList;

final class SuggestionAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount is 0 before the first query finishes; setItems stores the given
	 * list itself, not a copy.
	 */
	private ArrayList items = new ArrayList();
	private Context context = null;

	public SuggestionAdapter(Context context) {
		this.context = context;
	}

	public final void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		if(items.size() == 0) {
			return null;
		}
		
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Always 0; the entry id is carried on the URL view's tag instead.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SuggestionViewHolder viewHolder = null;

		// Child views are inflated and looked up only for a new row; recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bookmark_history_item,
					parent, false);
			
			viewHolder = new SuggestionViewHolder();
			convertView.setTag(viewHolder);

			viewHolder.icon = (ImageView) convertView.findViewById(R.id.url_icon);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.bookmark_title);
			viewHolder.urlView = (TextView) convertView.findViewById(R.id.bookmark_url);
		} else {
			viewHolder = (SuggestionViewHolder) convertView.getTag();
		}

		BookmarkEntry bookmarkHistory = (BookmarkEntry) items.get(position);

		viewHolder.titleView.setText(bookmarkHistory.getTitle());
		viewHolder.urlView.setText(bookmarkHistory.getUrl());
		// Stores the entry id as a Long on the URL view.
		viewHolder.urlView.setTag(Long.valueOf(bookmarkHistory.getId()));

		return convertView;
	}
}
