/*
 * Per-row cache of the inflated item's views, filled once in newView and stored as the view's tag
 * so bindView skips repeated lookups.
 */
package com.velvilix.videoplusbrowser.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.framework.ui.RoundProgressBar;

final class ViewHolder {
	final DownloadListAdapter adapter;

	ViewHolder(DownloadListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	View itemView;
	RoundProgressBar progressBar;
	ImageView stateIcon;
	TextView nameView;
	TextView sizeView;
	TextView speedView;
	ImageView deleteView;
}
