/*
 * A long press turns edit mode on, rebinds the list so rows show delete buttons, and swaps the
 * title bar's option image for its text. While edit mode is already on, it does nothing.
 */
package com.velvilix.videoplusbrowser.download;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {

	ItemLongClickListener(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}

	final DownloadListAdapter adapter;

	@Override
	public final boolean onLongClick(View v) {
		if (!adapter.activity.editMode) {
			adapter.activity.editMode = !adapter.activity.editMode;
			adapter.activity.adapter.notifyDataSetChanged();
			adapter.activity.titleBar.setOptionImageVisibility(View.GONE);
			adapter.activity.titleBar.setOptionTextVisibility(View.VISIBLE);
		}
		return false;
	}

}
